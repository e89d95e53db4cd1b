/*
 * Settings screen that registers its toolbar with MainActivity, places a preference list inside
 * its own layout and tints the screen to match the stored theme. The binding exists only between
 * onCreateView and onDestroyView, so the binding!! uses in onViewCreated and in its coroutine
 * depend on that window.
 */
package com.zendetor.kuku2048

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import bindings.SettingsBinding
import common.PreferenceStore
import kotlinx.coroutines.launch
import preferences.SettingsPreferenceFragment

class SettingsFragment : Fragment() {

    companion object {
        /**
         * Used when no "theme_2048" value is stored; 0 selects the plain background colour.
         */
        const val DEFAULT_THEME = 0
    }

    var binding: SettingsBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToParent is false because the fragment manager adds the returned root view itself.
        return SettingsBinding.inflate(inflater, container, false).apply {
            binding = this
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old views be freed while the fragment instance may live
        // on.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity?)?.setupToolbar(binding!!.toolbar)

        // replace rather than add, so recreating the view does not stack a second preference list.
        childFragmentManager.beginTransaction()
            .replace(R.id.setting_container, SettingsPreferenceFragment())
            .commit()

        // Tint the screen and toolbar to match the stored theme
        viewLifecycleOwner.lifecycleScope.launch {
            // The read suspends. The coroutine is tied to the view lifecycle, so it is cancelled
            // when the view is destroyed. A stored 2 selects red_background, and values other than
            // 0, 1 or 2 leave the colours unchanged.
            when (PreferenceStore.readInt(MainActivity.getDataStore(requireActivity()), "theme_2048", DEFAULT_THEME)) {
                0 -> {
                    val bg = ContextCompat.getColor(requireActivity(), R.color.background)
                    this@SettingsFragment.view?.setBackgroundColor(bg)
                    binding!!.toolbar.setBackgroundColor(bg)
                }
                1 -> {
                    val bg = ContextCompat.getColor(requireActivity(), R.color.a_background)
                    this@SettingsFragment.view?.setBackgroundColor(bg)
                    binding!!.toolbar.setBackgroundColor(bg)
                }
                2 -> {
                    val bg = ContextCompat.getColor(requireActivity(), R.color.red_background)
                    this@SettingsFragment.view?.setBackgroundColor(bg)
                    binding!!.toolbar.setBackgroundColor(bg)
                }
            }
        }
    }


}
