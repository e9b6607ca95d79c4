/*
 * Lists a category's alarms through Paging 3, with a confirm-all button, and holds the shared row
 * helpers. The category id from the arguments is set on AlarmsViewModelFactory before the view
 * model is built. The view model's alarms flow is collected into a PagingDataAdapter. Row and
 * group clicks go to the view model, which sends navigation back through the navigateToDetails and
 * navigateToContent LiveData. The companion's formatTime, statusText and bindThumbnailGroups are
 * also used by ScreenAlarmDetails.
 */
package dssl.client.screens.alarms.list

import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dssl.client.R
import dssl.client.TrassirApp
import dssl.client.db.data.alarms.Alarm
import dssl.client.models.AlarmStatus
import dssl.client.navigation.NavigationUtils
import dssl.client.screens.Screen
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * A category's alarms, newest first, 20 a page: confirm all; an alarm opens its details, a
 * thumbnail group its content.
 */
class ScreenAlarms : Screen() {

    @Inject
    lateinit var viewModelFactory: AlarmsViewModelFactory

    private lateinit var viewModel: AlarmsViewModel

    init {
        setSectionId(R.layout.screen_alarms)
    }

    override fun onAttach(context: Context) {
        TrassirApp.getInstance().appComponent.inject(this)
        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before ViewModelProvider.get so a newly created view model pages this category.
        viewModelFactory.alarmCategoryId = requireArguments().getLong(ARG_CATEGORY_ID)
        viewModel = ViewModelProvider(this, viewModelFactory)[AlarmsViewModel::class.java]
        val adapter = AlarmsAdapter()
        val list = view.findViewById<RecyclerView>(R.id.alarms_list)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter
        val empty = view.findViewById<View>(R.id.alarms_empty)
        // NotLoading on refresh means the first load ended without error, so the empty view
        // appears only when that load returned no alarms; while loading or after an error it stays
        // hidden.
        adapter.addLoadStateListener { states ->
            empty.visibility = if (states.refresh is LoadState.NotLoading && adapter.itemCount == 0)
                View.VISIBLE else View.GONE
        }
        view.findViewById<View>(R.id.alarms_confirm_all).setOnClickListener { viewModel.confirmAllAlarms() }
        viewModel.alarmCategoryName.observe(viewLifecycleOwner) { setScreenTitle(it) }
        // Navigates only when getContentIfNotHandled returns a value, so the view model decides,
        // not this observer, when a click leads anywhere.
        viewModel.navigateToDetails.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { navRoot.navigateTo(NavigationUtils.Destination.AlarmDetails(it)) }
        }
        viewModel.navigateToContent.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { (alarm, index) ->
                navRoot.navigateTo(NavigationUtils.Destination.AlarmContent(alarm, index))
            }
        }
        // Collection runs in the view's lifecycle scope and stops with the view; collectLatest
        // cancels a pending submitData when newer PagingData arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.alarms.collectLatest { adapter.submitData(it) }
        }
    }

    private inner class AlarmsAdapter : PagingDataAdapter<Alarm, AlarmHolder>(DIFF) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            AlarmHolder(LayoutInflater.from(parent.context).inflate(R.layout.alarm_item, parent, false))

        override fun onBindViewHolder(holder: AlarmHolder, position: Int) {
            // getItem gives null for a placeholder, and such a row is left as it is until its item
            // loads.
            getItem(position)?.let { holder.bind(it) }
        }
    }

    /**
     * inner so that bind can reach the fragment's viewModel for click handling.
     */
    private inner class AlarmHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.alarm_name)
        private val time: TextView = view.findViewById(R.id.alarm_time)
        private val status: TextView = view.findViewById(R.id.alarm_status)
        private val groups: LinearLayout = view.findViewById(R.id.alarm_thumbnail_groups)

        fun bind(alarm: Alarm) {
            name.text = alarm.name
            time.text = formatTime(itemView.context, alarm.time)
            status.setText(statusText(alarm.status))
            itemView.setOnClickListener { viewModel.alarmClicked(alarm) }
            bindThumbnailGroups(groups, alarm) { index -> viewModel.alarmThumbnailGroupClicked(alarm, index) }
        }
    }

    companion object {
        private const val ARG_CATEGORY_ID = "alarm_category_id"

        /**
         * Rows match by alarm id and are redrawn when the alarms differ by equals, so a status
         * change updates a row without moving it.
         */
        private val DIFF = object : DiffUtil.ItemCallback<Alarm>() {
            override fun areItemsTheSame(oldItem: Alarm, newItem: Alarm) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Alarm, newItem: Alarm) = oldItem == newItem
        }

        @JvmStatic
        fun newInstance(alarmCategoryId: Long) = ScreenAlarms().apply {
            arguments = Bundle().apply { putLong(ARG_CATEGORY_ID, alarmCategoryId) }
        }

        fun formatTime(context: Context, time: Long): String =
            DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)

        /**
         * Any status other than Confirmed is shown as new.
         */
        fun statusText(status: AlarmStatus) =
            if (status == AlarmStatus.Confirmed) R.string.alarms_status_confirmed else R.string.alarms_status_new

        /** A thumbnail group a server of the alarm, named by its channels; a click gives the group's index. */
        fun bindThumbnailGroups(container: LinearLayout, alarm: Alarm, onClick: (Int) -> Unit) {
            // Holders are recycled, so the previous alarm's group views are removed before this
            // alarm's groups are added.
            container.removeAllViews()
            val inflater = LayoutInflater.from(container.context)
            // The index passed to onClick is the group's position in alarm.contents, not a flat
            // content index; ScreenAlarmDetails converts it with firstContentIndex.
            alarm.contents.forEachIndexed { index, group ->
                val view = inflater.inflate(R.layout.alarm_thumbnail_group, container, false) as TextView
                view.text = group.joinToString { it.name }
                view.setOnClickListener { onClick(index) }
                container.addView(view)
            }
        }
    }
}
