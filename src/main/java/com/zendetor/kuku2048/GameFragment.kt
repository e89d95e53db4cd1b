/*
 * Runs the game board screen. It builds a view binding by hand from the inflated layout, gives the
 * MainView a GameController sized from the navigation argument, styles it from the current theme,
 * and wires the touch, score, tap and back handlers. A banner AdView is created in onViewCreated,
 * sized to the host width, and loaded again each time the activity-scoped consent flow emits while
 * the view is at least STARTED. The game state is saved through saveToDatabase on pause and on
 * instance-state save. restoreSavedGame is launched after the controller's timer is stopped. The
 * binding exists only between onCreateView and onDestroyView, and every binding!! read relies on
 * that window.
 */
package com.zendetor.kuku2048

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.zendetor.kuku2048.MainActivity.Companion.dataStore
import common.PreferenceStore
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * The theme key read below falls back to DEFAULT_THEME when nothing is stored, so the first run
 * gets the theme 0 background.
 */
class GameFragment : Fragment() {
    companion object {
        const val DEFAULT_THEME = 0
    }

    /**
     * Assigned only after all three required views are found in onCreateView, and cleared in
     * onDestroyView.
     */
    private var binding: ActivityGameViewBinding? = null
    /**
     * Copied from the navigation argument in onViewCreated. It serves as both the column and the
     * row count, is passed to saveToDatabase, and picks the leaderboard when back is pressed.
     */
    private var boardSize = 0
    /**
     * Created in onViewCreated and destroyed in onDestroyView. The consent collector reaches it
     * only through ?., so it does nothing to the ad while this is null.
     */
    private var adView: AdView? = null
    private val args by navArgs<GameFragmentArgs>()

    /**
     * ownerProducer scopes the view model to the activity, so the consent flow is the same
     * instance that anything else asking the same activity gets.
     */
    private val viewModel by viewModels<AdsConsentViewModel>(ownerProducer = { requireActivity() })

    /**
     * Resolves a color resource id against the activity and paints the root view. If the fragment
     * has no view yet, the ?. makes this do nothing.
     */
    private fun setFragmentBackground(fragment: GameFragment, selectedColor: Int) {
        fragment.view?.setBackgroundColor(
            ContextCompat.getColor(
                fragment.requireActivity(),
                selectedColor
            )
        )
    }

    /**
     * Converts the pixel width to dp for the adaptive banner. For example, 1080 px at density 2.75
     * gives 392.7, which is truncated to 392 dp. Returns null when the activity is not a
     * MainActivity or its nav host width cannot be read.
     */
    private fun computeAdSize(): AdSize? {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = (activity as MainActivity?)?.windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)

        val density = outMetrics.density

        // The nav host width is used first. Only an exact 0f, such as a host that has not been
        // laid out, falls back to the display width. A null value stays null and makes the whole
        // function return null.
        var adWidthPixels = (activity as MainActivity?)?.binding?.navHostFragment?.width?.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels?.div(density)?.toInt())

        // Get adaptive ad size and return for setting on the ad view.
        return adWidth?.let {
            (activity as MainActivity?)?.let { mainActivity ->
                AdSize.getPortraitAnchoredAdaptiveBannerAdSize(
                    mainActivity, adWidth
                )
            }
        }
    }

    /**
     * Copies the controller's grid, scores, time, over flag and dimensions into a SavedGame. The
     * write runs in the activity's lifecycleScope rather than the view's, so it is not cancelled
     * when the view is torn down. Nothing is saved if there is no controller, and a null grid
     * throws at grid!!.
     */
    private fun saveGame() {
        val mainView = binding!!.mainGameView
        val controller = mainView.controller
        if (controller != null) {
            val savedGame = SavedGame(
                controller.grid!!,
                controller.score,
                controller.bestScore,
                controller.time,
                controller.over,
                controller.columns,
                controller.rows
            )

            val activity = activity as MainActivity?
            activity?.lifecycleScope?.launch {
                saveToDatabase(savedGame, activity, boardSize)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.activity_game_view, container, false)
        // missingId is moved forward before each lookup, so the exception names the first required
        // view that was absent.
        var missingId = R.id.ad_view_container
        val adViewContainer = rootView.findViewById<FrameLayout>(R.id.ad_view_container)
        if (adViewContainer != null) {
            missingId = R.id.guideline4
            val guideline4 = rootView.findViewById<Guideline>(R.id.guideline4)
            if (guideline4 != null) {
                missingId = R.id.mainGameView
                val mainGameView = rootView.findViewById<MainView>(R.id.mainGameView)
                if (mainGameView != null) {
                    // The root must be a ConstraintLayout. It fills both the root slot and the
                    // last slot of the binding.
                    val constraintLayout = rootView as ConstraintLayout
                    binding = ActivityGameViewBinding(
                        constraintLayout, adViewContainer, guideline4, mainGameView, constraintLayout
                    )
                    return constraintLayout
                }
            }
        }
        // A required view is missing from the layout
        val resourceName = rootView.resources.getResourceName(missingId)
        // Fails fast instead of returning a view that later binding!! reads would break on.
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Prevent memory leak by cleaning up any references to the binding.
        adView?.destroy()
        adView = null
        // Removing the views before nulling the binding detaches the destroyed AdView from the
        // container.
        binding!!.adViewContainer.removeAllViews()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
        // Saving on every pause keeps the stored game current when the app goes to the background.
        saveGame()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // Only a marker that state was saved. The game itself goes through saveGame, as in
        // onPause.
        savedInstanceState.putBoolean("hasState", true)
        saveGame()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // boardSize must be set here before the controller and the back handler read it.
        boardSize = args.boardSize
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels the collection on STOP and starts it again on each START,
            // so a resumed screen requests a fresh ad with the latest consent value.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Trigger the flow and start listening for values.
                // Note that this happens when lifecycle is STARTED and stops
                // collecting when the lifecycle is STOPPED
                viewModel.personalizedAds.collect { isPersonalized ->
                    Log.d("TAG", "onViewCreated: isPersonalized $isPersonalized")
                    val activity = activity as MainActivity?
                    activity?.setPersonalizedAds(isPersonalized)

                    // The fragment can be detached while the flow is still emitting. This guard
                    // skips the ad work in that case.
                    if (isAdded) {
                        // The size can be set only once on an AdView; a rotation makes a new one.
                        if (adView?.adSize == null) adView?.adSize = computeAdSize() ?: AdSize.BANNER

                        // Load the ad...
                        val adRequest = if (isPersonalized == true) {
                            // Only an explicit true gets a personalized request. Both false and
                            // null take the non-personalized branch.
                            AdRequest.Builder().build()
                        } else {
                            val extras = Bundle().apply {
                                // The "npa" extra set to "1" asks the AdMob adapter for
                                // non-personalized ads.
                                putString("npa", "1")
                            }
                            AdRequest.Builder().addNetworkExtrasBundle(
                                AdMobAdapter::class.java, extras
                            ).build()
                        }
                        adView?.loadAd(adRequest)
                    }
                }
            }
        }

        val mainView = binding!!.mainGameView
        val resources = mainView.context.resources
        val context: Context = mainView.context
        // The same boardSize is passed for columns and rows, so every board is square. gameId
        // comes from the navigation arguments.
        mainView.controller = GameController(mainView, boardSize, boardSize, args.gameId)

        // Theme values other than 0, 1 or 2 leave the view's drawables as they were.
        try {
            // Theme-specific tile and button backgrounds
            when (MainActivity.currentTheme) {
                0 -> {
                    mainView.backgroundRectangle = ContextCompat.getDrawable(context, R.drawable.bg_rectangle)
                    // Theme 0 reuses the rectangle drawable for buttons, while the other themes
                    // load their own button drawable.
                    mainView.buttonBackground = mainView.backgroundRectangle
                }

                1 -> {
                    mainView.backgroundRectangle = ContextCompat.getDrawable(context, R.drawable.a_bg_rectangle)
                    mainView.buttonBackground = ContextCompat.getDrawable(context, R.drawable.a_button_background)
                }

                2 -> {
                    mainView.backgroundRectangle = ContextCompat.getDrawable(context, R.drawable.red_bg_rectangle)
                    mainView.buttonBackground = ContextCompat.getDrawable(context, R.drawable.red_button_background)
                }
            }

            mainView.lightRectangle = ContextCompat.getDrawable(context, R.drawable.light_rectangle)
            mainView.fadeRectangle = ContextCompat.getDrawable(context, R.drawable.fade_rectangle)

            // Load the font
            // This throws if the asset is missing. The outer catch then keeps the default
            // typeface.
            val font = Typeface.createFromAsset(resources.assets, "clear-sans-medium.ttf")
            val paint = mainView.paint
            // Failing to set the paint typeface is ignored, and anti-aliasing is then left unset
            // as well.
            try {
                paint.typeface = font
                paint.isAntiAlias = true
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
            // Fall back to the default look
        }
        mainView.setOnTouchListener(GameTouchListener(mainView))
        mainView.controller?.start()


        // Set the score callback
        mainView.controller?.onScoreChanged =
            { score: Int, time: Long ->
                viewLifecycleOwner.lifecycleScope.launch {
                    recordScore(this@GameFragment, score, time)
                }
            }

        // Set up an AdView.
        adView = AdView(requireActivity())
        adView!!.adUnitId = getString(R.string.banner_ad_unit)
        binding!!.adViewContainer.addView(adView)

        val layoutParams = binding!!.adViewContainer.layoutParams

        // If computeAdSize returns null, the container uses the standard BANNER dimensions,
        // matching the fallback in the consent collector.
        if (computeAdSize() != null) {
            layoutParams.width = computeAdSize()?.getWidthInPixels(requireActivity())!!
            layoutParams.height = computeAdSize()?.getHeightInPixels(requireActivity())!!
        } else {
            layoutParams.width = AdSize.BANNER.getWidthInPixels(requireActivity())
            layoutParams.height = AdSize.BANNER.getHeightInPixels(requireActivity())
        }
        binding!!.adViewContainer.layoutParams = layoutParams

        // Get notified when the adView is placed in the layout
        binding!!.adViewContainer.post(AdContainerRunnable(this, 1))


        // The background colour comes from the stored "theme_2048" preference, not from
        // MainActivity.currentTheme used above. An unmatched value keeps the layout's own
        // background.
        viewLifecycleOwner.lifecycleScope.launch {
            PreferenceStore.readInt(
                requireActivity().dataStore, "theme_2048", DEFAULT_THEME
            ).let {
                when (it) {
                    0 -> {
                        setFragmentBackground(
                            this@GameFragment, R.color.background
                        )
                    }

                    1 -> {
                        setFragmentBackground(
                            this@GameFragment, R.color.a_background
                        )
                    }

                    2 -> {
                        setFragmentBackground(
                            this@GameFragment, R.color.red_background
                        )
                    }
                }
            }
        }

        // The timer that start() began is stopped before the saved game is restored
        // asynchronously.
        mainView.controller?.timer?.stop()
        viewLifecycleOwner.lifecycleScope.launch {
            restoreSavedGame(this@GameFragment)
        }

        // Add a back pressed callback
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val activity = activity as MainActivity?
                    if (activity != null) {
                        // Only a nonzero best score is submitted. Sizes 3, 4, 5, 6 and 8 map to
                        // leaderboards, and any other size, such as 7, submits nothing.
                        val score = binding!!.mainGameView.controller?.bestScore!!
                        if (score != 0L) {
                            when (boardSize) {
                                3 -> {
                                    activity.submitScore(
                                        score, activity.getString(R.string.leaderboard_3x3)
                                    )
                                }

                                4 -> {
                                    activity.submitScore(
                                        score, activity.getString(R.string.leaderboard_4x4)
                                    )
                                }

                                5 -> {
                                    activity.submitScore(
                                        score, activity.getString(R.string.leaderboard_5x5)
                                    )
                                }

                                6 -> {
                                    activity.submitScore(
                                        score, activity.getString(R.string.leaderboard_6x6)
                                    )
                                }

                                8 -> {
                                    activity.submitScore(
                                        score, activity.getString(R.string.leaderboard_8x8)
                                    )
                                }
                            }
                        }
                    }
                    // Navigation pops whether or not a score was submitted or the activity was
                    // available.
                    findNavController().popBackStack()
                }
            })

        // A tap disables the board through the activity until onFinished enables it again.
        mainView.onTapped =
            {
                val activity = activity as MainActivity?
                activity?.setBoardEnabled(false)
                Log.d("TAG", "onViewCreated: tapped ")
            }
        mainView.onFinished =
            {
                val activity = activity as MainActivity?
                activity?.setBoardEnabled(true)
            }
    }
}
