/*
 * Runs the game's main menu: it builds the view binding by hand, wires the toolbar and button
 * clicks, and lets a carousel step through five board sizes. The layout starts invisible. A
 * coroutine started in onViewCreated runs ThemeObserver, and each theme it applies fills
 * boardDrawables, shows the current board and fades the menu in. currentIndex is shared with
 * CounterFlowCollector and ThemeApplier, and it is written to the DataStore each time a board is
 * shown. Play reads the stored high score for the chosen size before navigating to the game.
 */
package com.zendetor.kuku2048

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import androidx.navigation.fragment.findNavController

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.tasks.TaskExecutors

import common.HighScoreKeys
import common.LeaderboardFailureListener
import common.LeaderboardIntentHandler
import common.PreferenceStore
import common.SudokuAdClickListener
import common.ThemeMenuItemClickListener

import databinding.FragmentMenuBinding

import kotlinx.coroutines.launch

class MenuFragment : Fragment(), View.OnClickListener {

    companion object {
        /**
         * The first carousel board, used until a stored counter arrives from the DataStore.
         */
        const val DEFAULT_INDEX = 0
    }

    /**
     * Non-null only between onCreateView and onDestroyView; every binding!! access here and in
     * ThemeApplier relies on running inside that window.
     */
    var binding: FragmentMenuBinding? = null
    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     * Slot i names the same board as boardDrawables[i] and the size onClick maps index i to.
     */
    lateinit var names: Array<String>
    /**
     * Carousel position, kept in 0..boardCount-1 by Next/Previous and overwritten by
     * CounterFlowCollector on each preferences snapshot.
     */
    var currentIndex: Int = DEFAULT_INDEX

    // board preview drawables of the current theme, filled when the theme is applied
    val boardDrawables = IntArray(5)

    /**
     * Is 5, the wrap bound for Next and Previous.
     */
    private val boardCount: Int get() = boardDrawables.size

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val v = inflater.inflate(R.layout.fragment_menu, container, false)

        // a required view that is missing from the layout is reported by its resource name
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: ".plus(v.resources.getResourceName(id)))

        // Each required view is looked up once, and a missing one fails fast with its resource
        // name.
        val btnHelp = v.findViewById<ImageButton>(R.id.btnHelp) ?: throw missingView(R.id.btnHelp)
        val btnLB = v.findViewById<ImageButton>(R.id.btnLB) ?: throw missingView(R.id.btnLB)
        val btnNext = v.findViewById<ImageButton>(R.id.btnNext) ?: throw missingView(R.id.btnNext)
        val btnPlay = v.findViewById<ImageButton>(R.id.btnPlay) ?: throw missingView(R.id.btnPlay)
        val btnPrevious = v.findViewById<ImageButton>(R.id.btnPrevious) ?: throw missingView(R.id.btnPrevious)
        val btnRate = v.findViewById<ImageButton>(R.id.btnRate) ?: throw missingView(R.id.btnRate)
        val btnShare = v.findViewById<ImageButton>(R.id.btnShare) ?: throw missingView(R.id.btnShare)
        val btnTheme = v.findViewById<ImageButton>(R.id.btnTheme) ?: throw missingView(R.id.btnTheme)
        // The guidelines are only checked for presence and are not kept.
        v.findViewById<Guideline>(R.id.guideline2) ?: throw missingView(R.id.guideline2)
        v.findViewById<Guideline>(R.id.guideline3) ?: throw missingView(R.id.guideline3)
        val imSwitcher = v.findViewById<ImageView>(R.id.imSwitcher) ?: throw missingView(R.id.imSwitcher)
        // The root itself is the ConstraintLayout, so it is passed to the binding both as root and
        // as menuContainer.
        val menuContainer = v as ConstraintLayout
        val mathBannerAd = v.findViewById<ImageView>(R.id.math_banner_ad) ?: throw missingView(R.id.math_banner_ad)
        val toolbar = v.findViewById<Toolbar>(R.id.toolbar) ?: throw missingView(R.id.toolbar)
        val txtName = v.findViewById<TextView>(R.id.txtName) ?: throw missingView(R.id.txtName)

        binding = FragmentMenuBinding(
            menuContainer, btnHelp, btnLB, btnNext, btnPlay, btnPrevious, btnRate,
            btnShare, btnTheme, imSwitcher, menuContainer, mathBannerAd, toolbar, txtName
        )

        // Stays hidden until ThemeApplier handles the first theme, makes the root visible and
        // fades it in.
        menuContainer.visibility = View.INVISIBLE

        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity?)?.setupToolbar(binding!!.toolbar)

        // The order must match boardDrawables and the board sizes in onClick: slot 0 is the 3-size
        // board and slot 4 is the 8-size board.
        names = arrayOf(
            getString(R.string.grid1), getString(R.string.grid2), getString(R.string.grid3),
            getString(R.string.grid4), getString(R.string.grid5)
        )

        // The fragment handles all eight buttons itself, telling them apart by view id in onClick.
        binding!!.btnNext.setOnClickListener(this)
        binding!!.btnPrevious.setOnClickListener(this)
        binding!!.btnShare.setOnClickListener(this)
        binding!!.btnRate.setOnClickListener(this)
        binding!!.btnPlay.setOnClickListener(this)
        binding!!.btnHelp.setOnClickListener(this)
        binding!!.btnTheme.setOnClickListener(this)
        binding!!.btnLB.setOnClickListener(this)

        binding!!.toolbar.inflateMenu(R.menu.main)
        binding!!.toolbar.setOnMenuItemClickListener { item ->
            // Settings is the toolbar menu's one item.
            if (item.itemId == R.id.action_settings) {
                findNavController().navigate(R.id.action_menuFragment_to_settingsFragment)
                true
            } else {
                false
            }
        }

        // whenStarted runs the observer only while the fragment is at least STARTED. Because it is
        // launched in the view's lifecycle scope, the collection is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            this@MenuFragment.whenStarted {
                ThemeObserver(this@MenuFragment).run()
            }
        }

        val packageManager = activity?.packageManager
        // getPackageInfo throws NameNotFoundException when the companion package is not installed,
        // which maps to false.
        val appInstalled = try {
            packageManager!!.getPackageInfo("com.zendetor.kukusudoku", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        // The banner responds to taps only when the companion app is missing.
        if (!appInstalled) {
            // attach click listener to sudoku ad
            binding!!.mathBannerAd.setOnClickListener(SudokuAdClickListener(this))
        } else {
            // INVISIBLE rather than GONE, so the banner keeps its space in the layout.
            binding!!.mathBannerAd.visibility = View.INVISIBLE
        }
    }

    /**
     * Dropping the binding here ends the window in which binding!! may be used.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * A null view matches no branch, so the tap is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnPlay -> {
                // Maps the carousel slot to a board size. For example, currentIndex 3 gives 6 and
                // 4 gives 8. Any other index returns without navigating.
                val boardSize = when (currentIndex) {
                    0 -> 3
                    1 -> 4
                    2 -> 5
                    3 -> 6
                    4 -> 8
                    else -> null
                } ?: return

                // ensure fragment is still at menu; use coroutine to read datastore and navigate
                viewLifecycleOwner.lifecycleScope.launch {
                    val navController = this@MenuFragment.findNavController()
                    // If a second tap lands after navigation has already left the menu, this
                    // exits, because navigating with this action from another destination would
                    // throw.
                    if (navController.currentDestination?.id != R.id.menuFragment) return@launch
                    val prefs = MainActivity.getDataStore(requireActivity())
                    val key = HighScoreKeys.getHighScoreKey(boardSize)
                    // Each board size has its own high-score key. A size with no stored score
                    // starts at 0.
                    val highScore = PreferenceStore.readLong(prefs, key, 0L)
                    val args = Bundle().apply {
                        putInt("boardSize", boardSize)
                        putLong("highScore", highScore)
                    }
                    // The game screen receives the board size and its stored high score under the
                    // keys "boardSize" and "highScore".
                    navController.navigate(R.id.action_menuFragment_to_gameFragment, args)
                }
            }

            R.id.btnNext -> {
                // Wraps forward. Pressing Next at index 4 gives 5, which equals boardCount, so the
                // index resets to 0.
                currentIndex++
                if (currentIndex == boardCount) {
                    currentIndex = 0
                }
                // showBoard also persists the new index.
                showBoard(boardDrawables[currentIndex], names[currentIndex])
            }

            R.id.btnPrevious -> {
                // Wraps backward. Pressing Previous at index 0 gives -1, which becomes 4.
                currentIndex--
                if (currentIndex < 0) {
                    currentIndex = boardCount - 1
                }
                showBoard(boardDrawables[currentIndex], names[currentIndex])
            }

            R.id.btnLB -> {
                // The safe cast returns only when the fragment is detached. An activity of another
                // type would still throw.
                val main = activity as MainActivity? ?: return
                // Leaderboards open only when there is a signed-in account and a games client.
                // Every other case falls through to signIn.
                val acct = GoogleSignIn.getLastSignedInAccount(main)
                if (acct != null) {
                    val leaderClient = main.gamesClient
                    if (leaderClient != null) {
                        val task = leaderClient.allLeaderboardsIntent
                        // Both listeners run on the main thread, where the activity can start the
                        // returned intent or report the failure.
                        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, LeaderboardIntentHandler(main))
                        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, LeaderboardFailureListener(main))
                        return
                    }
                }
                main.signIn()
            }

            R.id.btnRate -> {
                // A boolean resource selects which store page to open.
                val amazon = resources.getBoolean(R.bool.amazon_console)
                // If no app can handle the store link, the tap does nothing.
                try {
                    if (amazon) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.zendetor.kuku2048")
                            )
                        )
                    } else {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=com.zendetor.kuku2048")
                            )
                        )
                    }
                } catch (e: ActivityNotFoundException) {
                }
            }

            // Opens HelpActivity, which is started with an explicit intent and so needs no
            // chooser.
            R.id.btnHelp -> startActivity(Intent(requireActivity(), HelpActivity::class.java))

            R.id.btnShare -> {
                // Shares plain text made of the share message followed by the store link that
                // matches the amazon_console flag.
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                if (resources.getBoolean(R.bool.amazon_console)) {
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_msg) + " http://www.amazon.com/gp/mas/dl/android?p=com.zendetor.kuku2048")
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_msg) + " https://play.google.com/store/apps/details?id=com.zendetor.kuku2048")
                }
                intent.type = "text/plain"
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {}
            }

            // The stored theme is read each time the menu opens, so the checked item matches the
            // current theme.
            R.id.btnTheme -> viewLifecycleOwner.lifecycleScope.launch {
                val prefs = MainActivity.getDataStore(requireActivity())
                val themeIndex = PreferenceStore.readInt(prefs, "theme_2048", 0)

                // The popup is anchored to the tapped theme button.
                val popupMenu = PopupMenu(requireActivity(), v!!)
                popupMenu.menuInflater.inflate(R.menu.themes, popupMenu.menu)
                // Menu item positions are taken as theme indices, matching the cases in
                // ThemeApplier.
                popupMenu.menu.getItem(themeIndex).isChecked = true
                popupMenu.setOnMenuItemClickListener(ThemeMenuItemClickListener(themeIndex, this@MenuFragment))
                popupMenu.show()
            }
        }
    }

    /**
     * Updates the preview and its label, then saves currentIndex under "COUNTER" in the view's
     * scope. A snapshot that follows this write carries the same theme, so ThemeObserver's
     * distinctUntilChanged drops it.
     */
    fun showBoard(drawableId: Int, gridName: String) {
        binding!!.imSwitcher.setImageResource(drawableId)
        binding!!.txtName.text = gridName
        viewLifecycleOwner.lifecycleScope.launch {
            PreferenceStore.writeInt(MainActivity.getDataStore(requireActivity()), "COUNTER", currentIndex)
        }
    }

    /**
     * Tints five secondary buttons. ThemeApplier tints Play separately with its own color.
     */
    fun applyTint(color: Int) {
        binding!!.btnShare.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        binding!!.btnRate.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        binding!!.btnHelp.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        binding!!.btnTheme.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        binding!!.btnLB.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }
}
