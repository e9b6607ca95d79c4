package dssl.client.extensions

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** A view model shared by the screens of one host: it belongs to the parent fragment. */
inline fun <reified VM : ViewModel> Fragment.parentFragmentViewModels(): Lazy<VM> =
    lazy(LazyThreadSafetyMode.NONE) { ViewModelProvider(requireParentFragment())[VM::class.java] }
