/*
 * Hosts a two-level setup flow in child fragments that subclasses supply as a headers fragment and
 * a content fragment. On tablets both sit side by side, while on phones the headers fragment fills
 * the content container and each later screen replaces it. onCreate places the children only on
 * first creation, and the navigation methods swap whatever is in the content container through the
 * child back stack. A lifecycle callback refreshes the title and navigation state whenever a
 * direct child resumes. On tablets the pane widths are layout weights that change with
 * orientation.
 */
package dssl.client.screens

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import dssl.client.R
import dssl.client.extensions.ConfigurationUtils
import dssl.client.navigation.NavigationUtils
import dssl.client.navigation.NestedNavigation
import dssl.client.util.Utils
import java.util.EnumSet

abstract class AdaptiveSetupScreen : Screen(), NestedNavigation {

    /**
     * This is registered non-recursively in onCreate, so only direct children of
     * childFragmentManager trigger the refresh.
     */
    private val fragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            updateScreenTitle()
            updateNavigationState()
        }
    }

    protected abstract fun createHeadersFragment(): Fragment
    protected abstract fun createContentFragment(): Fragment

    /**
     * This is read on every access and calls requireContext, so it throws if the fragment is not
     * attached.
     */
    private val isTablet: Boolean
        get() = Utils.isTabletDevice(requireContext())

    /**
     * Every branch treats the fragment in the content container as current, so the tablet headers
     * pane is never returned here.
     */
    private fun getCurrentFragment(): Fragment? {
        return childFragmentManager.findFragmentById(R.id.content_container)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The layout is picked before any view exists, and only the tablet branches later touch
        // headers_container.
        setSectionId(if (isTablet) R.layout.screen_setup_tablet else R.layout.screen_setup_phone)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        childFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false)
        // After a restore the fragment manager brings the children back itself, so adding them
        // again would duplicate them.
        if (savedInstanceState == null) {
            val transaction = childFragmentManager.beginTransaction()
            // Tablets show headers and content side by side; phones start with the headers only
            if (isTablet) {
                val headersFragment = createHeadersFragment()
                transaction.add(R.id.headers_container, headersFragment, headersFragment.javaClass.simpleName)
            }
            // On phones the headers fragment goes into the content container, so later replace
            // calls swap it out and back stack pops return to it.
            val contentFragment = if (isTablet) createContentFragment() else createHeadersFragment()
            transaction.add(R.id.content_container, contentFragment, contentFragment.javaClass.simpleName)
            transaction.setReorderingAllowed(true)
            // No back stack entry is added here, so this first state is what navigateBackToRoot
            // returns to.
            transaction.commitAllowingStateLoss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateLayoutForConfiguration(resources.configuration)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutForConfiguration(newConfig)
    }

    /**
     * Without a Screen child, the host's own flags stand. On tablets the host keeps its flags and
     * only borrows FORCED_TOP_LEVEL_ALERTS from the child. On phones it takes the child's flags
     * but replaces the placement flags with the initial set for its own root state.
     */
    override fun getScreenFlags(): EnumSet<ScreenFlag> {
        val currentFragment = getCurrentFragment()
        if (currentFragment !is Screen) {
            return super.getScreenFlags()
        }

        if (isTablet) {
            val screenFlags = super.getScreenFlags()
            if (currentFragment.getScreenFlags().contains(ScreenFlag.FORCED_TOP_LEVEL_ALERTS)) {
                screenFlags.add(ScreenFlag.FORCED_TOP_LEVEL_ALERTS)
            }
            return screenFlags
        } else {
            val screenFlags = currentFragment.getScreenFlags()
            screenFlags.remove(ScreenFlag.PARENT_DRIVEN)
            screenFlags.remove(ScreenFlag.CHILD_SCREEN)
            screenFlags.remove(ScreenFlag.ROOT_SCREEN)
            // isRootScreen also requires an empty child back stack, so a phone one level into the
            // flow reports itself as non-root.
            screenFlags.addAll(ScreenFlag.getInitialSet(isRootScreen()))
            return screenFlags
        }
    }

    override fun updateScreenTitle() {
        val currentFragment = getCurrentFragment()
        if (currentFragment == null || !currentFragment.isAdded) return

        val newTitle = if (!isTablet) {
            (currentFragment as IScreen).screenTitle
        } else {
            screenTitle
        }
        setScreenTitle(newTitle)
    }

    /**
     * Reassigning resets the flow by emptying the child back stack.
     */
    override fun reassign() {
        navigateBackToRoot()
    }

    private fun updateLayoutForConfiguration(config: Configuration) {
        if (!isTablet) return

        // For example, in portrait the headers get 0.4 and the content 1 - 0.4 = 0.6, and in
        // landscape 0.3 and 0.7.
        val headersWeight = if (ConfigurationUtils.isPortrait(config)) PORTRAIT_HEADERS_WEIGHT else LANDSCAPE_HEADERS_WEIGHT

        val headersContainer = requireView().findViewById<FrameLayout>(R.id.headers_container)
        val layoutParams = headersContainer.layoutParams as LinearLayout.LayoutParams
        layoutParams.weight = headersWeight
        // Reassigning layoutParams makes the view request a new layout, which changing the weight
        // field alone would not.
        headersContainer.layoutParams = layoutParams

        val contentContainer = requireView().findViewById<FrameLayout>(R.id.content_container)
        val contentParams = contentContainer.layoutParams as LinearLayout.LayoutParams
        contentParams.weight = 1 - headersWeight
        contentContainer.layoutParams = contentParams
    }

    override fun navigateToRoot(fragment: Fragment) {
        // Clearing the back stack first means the new fragment replaces the initial content. On
        // phones the replace is stacked so back returns to the headers, while on tablets it is
        // not.
        navigateBackToRoot()

        val transaction = childFragmentManager.beginTransaction()
        val tag = fragment.javaClass.simpleName
        transaction.replace(R.id.content_container, fragment, tag)
        if (!isTablet) transaction.addToBackStack(tag)
        transaction.setReorderingAllowed(true)
        transaction.commitAllowingStateLoss()
    }

    override fun navigateToRoot(destination: NavigationUtils.Destination) {
        val wrapper = NavigationUtils.getScreenWrapperFromDestination(destination)
        // The cast throws if the resolved screen is not a Fragment.
        navigateToRoot(wrapper.screen as Fragment)
    }

    override fun navigateTo(fragment: Fragment) {
        val transaction = childFragmentManager.beginTransaction()
        // The tag and back stack name are both the class simple name, which is what isInBackStack
        // and getBackStackEntryIdForFragment match on.
        val tag = fragment.javaClass.simpleName
        transaction.replace(R.id.content_container, fragment, tag)
        transaction.addToBackStack(tag)
        transaction.setReorderingAllowed(true)
        transaction.commitAllowingStateLoss()
    }

    override fun navigateTo(destination: NavigationUtils.Destination) {
        val wrapper = NavigationUtils.getScreenWrapperFromDestination(destination)
        navigateTo(wrapper.screen as Fragment)
    }

    override fun navigateBackTo(destination: NavigationUtils.Destination) {
        val wrapper = NavigationUtils.getScreenWrapperFromDestination(destination)
        navigateBackTo(wrapper.screen.javaClass)
    }

    override fun navigateBack(): Boolean {
        hideSoftKeyboard()
        // This returns false when the child back stack is empty, leaving the caller to handle
        // back.
        return childFragmentManager.popBackStackImmediate()
    }

    override fun navigateBackTo(fragmentClass: Class<out Fragment>): Boolean {
        // The tag check also finds fragments that have no back stack entry, such as the initially
        // added ones.
        if (!isInBackStack(fragmentClass)) return false

        val entryId = getBackStackEntryIdForFragment(fragmentClass)
        if (entryId >= 0) {
            hideSoftKeyboard()
            // Flag 0 keeps the found entry and pops only those above it, and unlike navigateBack
            // this pop is not immediate.
            childFragmentManager.popBackStack(entryId, 0)
        } else {
            // The fragment was found by tag but has no entry of its own, so every entry is popped
            // instead.
            navigateBackToRoot()
        }

        return true
    }

    private fun isInBackStack(fragmentClass: Class<out Fragment>): Boolean {
        val fragment = childFragmentManager.findFragmentByTag(fragmentClass.simpleName)
        return fragment != null
    }

    private fun getBackStackEntryIdForFragment(fragmentClass: Class<out Fragment>): Int {
        // The search runs from the newest entry, so when names repeat the most recent entry wins.
        for (i in childFragmentManager.backStackEntryCount - 1 downTo 0) {
            val entry = childFragmentManager.getBackStackEntryAt(i)
            if (entry.name == fragmentClass.simpleName) {
                return entry.id
            }
        }
        return -1
    }

    override fun navigateBackToRoot() {
        hideSoftKeyboard()
        // A null name with INCLUSIVE pops every entry, restoring the state committed in onCreate.
        childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun performInnerBackPressed(): Boolean {
        val currentFragment = getCurrentFragment()
        // The child gets the first chance to consume back, and the child back stack is popped only
        // if it does not.
        return (currentFragment is Screen && currentFragment.performInnerBackPressed()) || navigateBack()
    }

    override fun isRootScreen(): Boolean {
        return super.isRootScreen() && childFragmentManager.backStackEntryCount == 0
    }

    companion object {
        /**
         * These are the headers pane's share of the width, and the content pane gets the
         * remainder.
         */
        private const val LANDSCAPE_HEADERS_WEIGHT = 0.3f
        private const val PORTRAIT_HEADERS_WEIGHT = 0.4f
    }
}
