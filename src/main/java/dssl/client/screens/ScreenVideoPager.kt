/*
 * newInstance packs the channel ids, the first position and a flag into the arguments.
 * onCreateView reads them back and builds a ViewPager2 in code, whose adapter makes each page on
 * demand as a ScreenVideo2 for the id at that index. State is the small holder that other screens
 * keep to reopen the pager at a channel.
 */
package dssl.client.screens

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import dssl.client.TrassirApp
import dssl.client.data.CameraRepository
import dssl.client.restful.ChannelId
import dssl.client.restful.Cloud
import javax.inject.Inject

/**
 * The wall's channels in full screen, one live video a page, opened at a given channel.
 */
class ScreenVideoPager : Screen() {

    /** What the wall keeps to reopen the pager at a channel. */
    class State(@JvmField val channelId: ChannelId)

    @Inject
    lateinit var cloud: Cloud

    @Inject
    lateinit var cameraRepository: CameraRepository

    private lateinit var pager: ViewPager2

    override fun onAttach(context: Context) {
        TrassirApp.getInstance().appComponent.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        @Suppress("DEPRECATION")
        val ids = args.getParcelableArray(ARG_CHANNEL_IDS)!!.map { it as ChannelId }
        pager = ViewPager2(inflater.context)
        // FragmentStateAdapter(this) puts the pages in this screen's child fragment manager, so
        // each page's parent fragment is the pager screen.
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = ids.size
            override fun createFragment(position: Int): Fragment = ScreenVideo2.newInstance(ids[position])
        }
        if (savedInstanceState == null)
            // This runs only on first creation. For a firstPos of 3, the pager jumps to the fourth
            // channel with no scroll animation. With saved state present, the argument is not
            // applied again.
            pager.setCurrentItem(args.getInt(ARG_FIRST_POS), false)
        dsslScreenLayout = pager
        return pager
    }

    companion object {
        private const val ARG_CHANNEL_IDS = "channel_ids"
        private const val ARG_FIRST_POS = "first_pos"
        private const val ARG_ANIMATE_HAMBURGER = "animate_hamburger_on_dismiss"

        @JvmStatic
        fun newInstance(channelIds: Array<ChannelId>, firstPos: Int, animateHamburgerOnDismiss: Boolean) =
            ScreenVideoPager().apply {
                arguments = Bundle().apply {
                    putParcelableArray(ARG_CHANNEL_IDS, channelIds)
                    putInt(ARG_FIRST_POS, firstPos)
                    putBoolean(ARG_ANIMATE_HAMBURGER, animateHamburgerOnDismiss)
                }
            }
    }
}
