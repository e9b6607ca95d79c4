/*
 * Shows one entry of an alarm's contents at a time, with all thumbnail groups flattened into one
 * list so the index counts across groups. The alarm comes from AlarmViewModel, built by
 * AlarmViewModelFactory once setAlarmId has the id from the arguments. index survives recreation
 * through onSaveInstanceState. Previous and next only step it, and show clamps it to the list each
 * time.
 */
package dssl.client.screens.alarms.content

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import dssl.client.R
import dssl.client.TrassirApp
import dssl.client.db.data.alarms.Alarm
import dssl.client.screens.Screen
import dssl.client.screens.alarms.AlarmViewModel
import dssl.client.screens.alarms.AlarmViewModelFactory
import javax.inject.Inject

/**
 * An alarm's contents (its channels across all thumbnail groups), one at a time from a given
 * index, with previous and next.
 */
class ScreenAlarmContent : Screen() {

    @Inject
    lateinit var viewModelFactory: AlarmViewModelFactory

    private var index = 0

    init {
        setSectionId(R.layout.screen_alarm_content)
    }

    override fun onAttach(context: Context) {
        TrassirApp.getInstance().appComponent.inject(this)
        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // A saved index from a recreated screen wins over the one passed to newInstance, so
        // rotating keeps the entry the user moved to.
        index = savedInstanceState?.getInt(ARG_CONTENT_INDEX) ?: args.getInt(ARG_CONTENT_INDEX)
        // The id goes to the factory before the provider is asked for the view model, so a newly
        // created one is for this alarm.
        viewModelFactory.setAlarmId(args.getLong(ARG_ALARM_ID))
        val viewModel = ViewModelProvider(this, viewModelFactory)[AlarmViewModel::class.java]
        val name = view.findViewById<TextView>(R.id.alarm_content_name)
        val source = view.findViewById<TextView>(R.id.alarm_content_source)
        val position = view.findViewById<TextView>(R.id.alarm_content_position)
        val previous = view.findViewById<View>(R.id.alarm_content_previous)
        val next = view.findViewById<View>(R.id.alarm_content_next)
        fun show(alarm: Alarm) {
            val contents = alarm.contents.flatten()
            if (contents.isEmpty()) return
            // Example: with 3 entries and an index of 5, coerceIn gives 2. The empty case returned
            // above, because coerceIn(0, -1) would throw.
            index = index.coerceIn(0, contents.size - 1)
            setScreenTitle(alarm.name)
            name.text = contents[index].name
            source.text = contents[index].serverGuid
            position.text = getString(R.string.alarms_content_position, index + 1, contents.size)
            // At index 0 of 3 previous is disabled; at index 2 next is disabled; with one entry
            // both are.
            previous.isEnabled = index > 0
            next.isEnabled = index < contents.size - 1
        }
        viewModel.alarm.observe(viewLifecycleOwner) { alarm -> alarm?.let { show(it) } }
        // The index changes before the re-render; if no alarm has arrived yet, nothing is shown
        // and the next show clamps the index.
        previous.setOnClickListener { index--; viewModel.alarm.value?.let { show(it) } }
        next.setOnClickListener { index++; viewModel.alarm.value?.let { show(it) } }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(ARG_CONTENT_INDEX, index)
    }

    companion object {
        private const val ARG_ALARM_ID = "alarm_id"
        private const val ARG_CONTENT_INDEX = "content_index"

        /** The alarm is cached by the repository (the list caches it before it navigates here). */
        @JvmStatic
        fun newInstance(alarm: Alarm, contentIndex: Int) = ScreenAlarmContent().apply {
            arguments = Bundle().apply {
                putLong(ARG_ALARM_ID, alarm.id)
                putInt(ARG_CONTENT_INDEX, contentIndex)
            }
        }
    }
}
