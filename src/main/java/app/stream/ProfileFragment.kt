/*
 * A profile screen that switches between a signed-out layout with login options and a signed-in
 * layout with account, stream and viewer-PIN controls, and also hosts device-level stream and
 * interface settings. onViewCreated binds every view, wires the click handlers and loads the
 * current user; showLoggedInState and showLoggedOutState then toggle the sections by AccountTier.
 * Network work runs in a coroutine scope tied to the main thread, and results are applied only
 * while the fragment is still added. Settings are stored in the "device_prefs" SharedPreferences
 * file, which is read back on bind, on login and when topics are redrawn. A generation counter
 * discards author-link results that arrive after a newer load or a logout.
 */
package app.stream

import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.solvorio.MainActivity
import com.solvorio.R
import app.api.ApiService
import app.api.UiOptions
import app.api.ThemeTinter
import app.auth.AuthManager
import app.auth.AuthUser
import app.auth.AccountTier
import app.map.TopicCatalog
import app.util.PaletteFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.jvm.internal.Ref

@Suppress("DEPRECATION")
class ProfileFragment : Fragment() {

    companion object {
        /**
         * Bundle key under which profileSection is saved in onSaveInstanceState and restored in
         * onViewCreated.
         */
        private const val ARG_PROFILE_SECTIONS_VISIBLE = "profile_section"

        @JvmStatic
        fun showProfileSections(view: View) {
            for (id in listOf(R.id.profile_section_stream, R.id.profile_section_account, R.id.profile_section_app)) {
                view.findViewById<View>(id).visibility = View.VISIBLE
            }
        }

        /** Adds touch feedback to every button and animated layout changes to every LinearLayout in the tree. */
        @JvmStatic
        fun applyPressFeedback(view: View) {
            // The listener returns false, so the button still gets its normal click and ripple
            // handling; it only adds a quick shrink to 97% on press and a restore on release or
            // cancel.
            if (view is Button) {
                view.setOnTouchListener { v, event ->
                    when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN -> v.animate().scaleX(0.97f).scaleY(0.97f).setDuration(80L).start()
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                            v.animate().scaleX(1f).scaleY(1f).setDuration(80L).start()
                    }
                    false
                }
            }
            // Walks the whole subtree recursively, so a single call on the root covers nested
            // buttons and layouts.
            if (view is ViewGroup) {
                // ValueAnimator.areAnimatorsEnabled exists only from API 26, so older devices
                // always get the transition, while newer ones skip it when the system animator
                // scale turns animations off.
                if (view is LinearLayout && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ValueAnimator.areAnimatorsEnabled())) {
                    val transition = LayoutTransition()
                    transition.setDuration(220L)
                    // With disappearing animations turned off, removed or hidden children vanish
                    // at once, and only appearing views and layout changes are animated.
                    transition.disableTransitionType(LayoutTransition.DISAPPEARING)
                    transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)
                    view.layoutTransition = transition
                }
                for (i in 0 until view.childCount) {
                    applyPressFeedback(view.getChildAt(i))
                }
            }
        }

        @JvmStatic
        fun isValidEmail(email: String): Boolean {
            // Rejects blank, over-long or space-containing input first, so the index checks below
            // only ever see a single token.
            if (email.isBlank()) return false
            if (email.length > 255) return false
            if (email.contains(" ")) return false
            val atIndex = email.indexOf('@')
            // The first '@' must have at least one character on each side: "@b.c" gives index 0
            // and "a@" gives the last index, and both are rejected.
            if (atIndex <= 0 || atIndex >= email.lastIndex) return false
            // Simple domain check: must have at least one dot after @
            val domain = email.substring(atIndex + 1)
            return domain.contains('.')
        }

        @JvmStatic
        fun normalizePhone(raw: String): String? {
            // Strips spaces, dashes and parentheses, then rewrites a leading "00" as "+". For
            // example, "0044 20 7946 0958" becomes "+442079460958".
            var digits = raw.trim().replace(" ", "").replace("-", "").replace("(", "").replace(")", "")
            if (digits.isEmpty()) return null
            if (digits.startsWith("00")) digits = "+" + digits.substring(2)
            // Both branches keep only the digits and accept 8 to 15 of them, and both return the
            // digits with a leading "+". So "(555) 123-4567" yields "+5551234567", while a
            // seven-digit number yields null.
            if (digits.startsWith("+")) {
                val stripped = digits.substring(1).filter { it.isDigit() }
                return if (stripped.length in 8..15) "+$stripped" else null
            }
            val stripped = digits.filter { it.isDigit() }
            return if (stripped.length in 8..15) "+$stripped" else null
        }

        /** Names the older helper classes call these members by. */
        fun showGuestState(owner: ProfileFragment) = owner.showLoggedOutState()
        fun showUserState(owner: ProfileFragment, user: AuthUser) = owner.showLoggedInState(user)
        fun buildGoogleSignInOptions(owner: ProfileFragment) = owner.buildGoogleSignInOptions()
        @JvmStatic suspend fun saveViewerPin(owner: ProfileFragment, streamName: String, authToken: String) =
            owner.saveViewerPin(streamName, authToken)
        @JvmStatic fun updateSixDigitButton(input: TextInputEditText, button: MaterialButton) = updateCodeButton(input, button)
        @JvmStatic fun updateCodeButton(input: TextInputEditText, button: MaterialButton, ref: Ref.ObjectRef<String?>) =
            updateCodeButtonForEmail(input, button, ref.element)

        /** Enables the verify button only for an enabled input holding a six-digit code. */
        private fun updateCodeButton(input: TextInputEditText, button: MaterialButton) {
            val code = input.text?.toString()?.trim() ?: ""
            // The code field stays disabled until an OTP request succeeds, so this keeps
            // verification off before any code can be typed.
            button.isEnabled = input.isEnabled && Regex("^\\d{6}$").matches(code)
        }

        /** Like [updateCodeButton], but also requires the address the code was sent to. */
        private fun updateCodeButtonForEmail(input: TextInputEditText, button: MaterialButton, sentEmail: CharSequence?) {
            val code = input.text?.toString()?.trim() ?: ""
            // The verify button also stays off until a send has succeeded, because sentEmail is
            // still null or blank before then.
            button.isEnabled = input.isEnabled && sentEmail != null && !sentEmail.isBlank() &&
                Regex("^\\d{6}$").matches(code)
        }
    }

    lateinit var authManager: AuthManager
    private lateinit var cardUserStatus: LinearLayout
    private lateinit var tvStatusLabel: TextView
    private lateinit var tvUserStatus: TextView
    private lateinit var switchStreamScreenDim: SwitchCompat
    private lateinit var switchStreamAutoStart: SwitchCompat
    private lateinit var layoutStreamTopicsChips: LinearLayout
    private lateinit var tvStreamTopicsSummary: TextView
    /**
     * Saved into and restored from the instance-state bundle under ARG_PROFILE_SECTIONS_VISIBLE.
     */
    private var profileSection = 0
    private lateinit var rowUiStyle: LinearLayout
    private lateinit var tvUiStyleValue: TextView
    private lateinit var rowUiBottom: LinearLayout
    private lateinit var tvUiBottomValue: TextView
    private lateinit var layoutPremiumStreamUpsell: View
    private lateinit var layoutLoginForm: LinearLayout
    private lateinit var btnTelegramLogin: Button
    private lateinit var btnGoogleLogin: Button
    private lateinit var btnEmailOtpLogin: Button
    private lateinit var layoutUserInfo: LinearLayout
    private lateinit var tvWelcome: TextView
    private lateinit var tvUserEmail: TextView
    private lateinit var layoutStreamNameBlock: View
    private lateinit var tvStreamNameHint: TextView
    private lateinit var layoutViewerPinBlock: View
    lateinit var etStreamName: TextInputEditText
    lateinit var tvStreamNameError: TextView
    lateinit var btnSaveStreamProfile: MaterialButton
    lateinit var etShareCardTitle: TextInputEditText
    lateinit var etShareCardDescription: TextInputEditText
    lateinit var tvViewerPinHint: TextView
    lateinit var etViewerPin: TextInputEditText
    lateinit var tvViewerPinError: TextView
    lateinit var btnClearViewerPin: MaterialButton
    private lateinit var btnLogout: Button
    private lateinit var btnDeleteAccount: Button
    private lateinit var tvContactEmail: TextView
    private lateinit var tvContactTelegram: TextView
    private lateinit var tvTermsOfService: TextView
    private lateinit var tvPrivacyPolicy: TextView
    private lateinit var tvAppVersion: TextView
    private lateinit var btnCheckUpdates: Button
    /**
     * Together with loggedInAtPause, this lets onResume tell whether a login finished while the
     * fragment was paused.
     */
    private var wasPaused = false
    private var loggedInAtPause = false
    /**
     * The author link from the last successful load. While it is null, the copy and share handlers
     * return without acting.
     */
    var authorLinkRequest: String? = null
    /**
     * SupervisorJob keeps one failed launch from cancelling the others. Main dispatching lets each
     * coroutine update views directly after its suspending call. Its coroutines are cancelled in
     * onDestroyView; the scope stays usable for the next view.
     */
    @JvmField val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * This is registered as a property initializer because activity-result registration has to
     * happen before the fragment is created.
     */
    private val googleSignInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val idToken = try {
                // A failed sign-in (ApiException) or an account without an ID token both end in
                // null, and the callback then returns without logging in.
                GoogleSignIn.getSignedInAccountFromIntent(result.data).getResult(ApiException::class.java)?.idToken
            } catch (e: ApiException) {
                null
            } ?: return@registerForActivityResult
            scope.launch { authManager.loginWithGoogle(idToken)?.let { showLoggedInState(it) } }
        }

    /**
     * Shared client for the stream, viewer-PIN, author-link and favorite-audience calls below.
     */
    val loginRepository = ApiService()

    /** Whether a viewer PIN is currently set; shown in the header of the PIN card. */
    var viewerPinEnabled: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling here stops pending login, PIN and link coroutines from touching views that no
        // longer exist.
        scope.coroutineContext.cancelChildren()
    }

    override fun onPause() {
        // authManager is only assigned in onViewCreated, so this relies on the view having been
        // created before the first pause.
        clearInputFocus()
        wasPaused = true
        loggedInAtPause = authManager.isLoggedIn
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the style labels and re-tints the tree, because pickers opened from the rows
        // below can change them while the fragment is in the background.
        updateUiStyleLabels()
        // Apply theme colors to view hierarchy
        view?.let { root ->
            ThemeTinter.applyTheme(root)
            showProfileSections(root)
        }
        // The toast appears only when the fragment was paused while signed out and returns signed
        // in. If the user is logged in now, the user is then refetched so that tier changes made
        // elsewhere show up.
        val isLoggedInNow = authManager.isLoggedIn

        // Logged in while the fragment was paused
        if (wasPaused && !loggedInAtPause && isLoggedInNow) {
            showToast(getString(R.string.telegram_auth_success))
        }
        if (isLoggedInNow) {
            scope.launch { authManager.fetchCurrentUser()?.let { showLoggedInState(it) } }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only profileSection is written here.
        outState.putInt(ARG_PROFILE_SECTIONS_VISIBLE, profileSection)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ctx = requireContext()
        // This must come before any handler or lifecycle callback reads authManager, because the
        // property is lateinit.
        authManager = AuthManager(ctx)

        cardUserStatus = view.findViewById(R.id.card_user_status)
        tvStatusLabel = view.findViewById(R.id.tv_status_label)
        tvUserStatus = view.findViewById(R.id.tv_user_status)
        switchStreamScreenDim = view.findViewById(R.id.switch_stream_screen_dim)
        switchStreamAutoStart = view.findViewById(R.id.switch_stream_auto_start)
        tvStreamTopicsSummary = view.findViewById(R.id.tv_stream_topics_summary)
        layoutStreamTopicsChips = view.findViewById(R.id.layout_stream_topics_chips)

        rowUiStyle = view.findViewById(R.id.row_ui_style)
        tvUiStyleValue = view.findViewById(R.id.tv_ui_style_value)
        rowUiBottom = view.findViewById(R.id.row_ui_bottom)
        tvUiBottomValue = view.findViewById(R.id.tv_ui_bottom_value)
        updateUiStyleLabels()

        // The switches start from the stored values, and their change listeners further down write
        // every toggle straight back to the same keys.
        val stream = ctx.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
        switchStreamScreenDim.isChecked = stream.getBoolean("pref_stream_screen_dim", false)
        switchStreamAutoStart.isChecked = stream.getBoolean("pref_stream_auto_start", false)
        renderStreamTopics()

        layoutPremiumStreamUpsell = view.findViewById(R.id.layout_premium_stream_upsell)
        view.findViewById<View>(R.id.btn_premium_stream_upsell_row).setOnClickListener {
            (activity as? MainActivity)?.openPremiumScreen()
        }

        layoutLoginForm = view.findViewById(R.id.layout_login_form)
        btnTelegramLogin = view.findViewById(R.id.btn_telegram_login)
        btnGoogleLogin = view.findViewById(R.id.btn_google_login)
        btnEmailOtpLogin = view.findViewById(R.id.btn_email_otp_login)
        layoutUserInfo = view.findViewById(R.id.layout_user_info)
        tvWelcome = view.findViewById(R.id.tv_welcome)
        tvUserEmail = view.findViewById(R.id.tv_user_email)
        layoutStreamNameBlock = view.findViewById(R.id.layout_stream_name_block)
        tvStreamNameHint = view.findViewById(R.id.tv_stream_name_hint)
        layoutViewerPinBlock = view.findViewById(R.id.layout_viewer_pin_block)
        etStreamName = view.findViewById(R.id.et_stream_name)
        tvStreamNameError = view.findViewById(R.id.tv_stream_name_error)
        btnSaveStreamProfile = view.findViewById(R.id.btn_save_stream_profile)

        // Copy and share read authorLinkRequest when clicked, so they act only after
        // setupAuthorLinkRow has loaded a link.
        view.findViewById<View>(R.id.author_link_copy).setOnClickListener {
            val link = authorLinkRequest ?: return@setOnClickListener
            val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("link", link))
            showToast(getString(R.string.author_link_copied))
        }
        view.findViewById<View>(R.id.author_link_share).setOnClickListener {
            val link = authorLinkRequest ?: return@setOnClickListener
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, link)
            }
            startActivity(Intent.createChooser(intent, null))
        }
        etShareCardTitle = view.findViewById(R.id.et_share_card_title)
        etShareCardDescription = view.findViewById(R.id.et_share_card_description)
        tvViewerPinHint = view.findViewById(R.id.tv_viewer_pin_hint)
        etViewerPin = view.findViewById(R.id.et_viewer_pin)
        tvViewerPinError = view.findViewById(R.id.tv_viewer_pin_error)
        btnClearViewerPin = view.findViewById(R.id.btn_clear_viewer_pin)
        btnLogout = view.findViewById(R.id.btn_logout)
        btnDeleteAccount = view.findViewById(R.id.btn_delete_account)

        // Initialize contact info and app version
        tvContactEmail = view.findViewById(R.id.tv_contact_email)
        tvContactTelegram = view.findViewById(R.id.tv_contact_telegram)
        tvTermsOfService = view.findViewById(R.id.tv_terms_of_service)
        tvPrivacyPolicy = view.findViewById(R.id.tv_privacy_policy)
        tvAppVersion = view.findViewById(R.id.tv_app_version)
        btnCheckUpdates = view.findViewById(R.id.btn_check_updates)
        // The version label is filled from a format string with a version name and a build number.
        tvAppVersion.text = getString(R.string.profile_app_version, "1.0.17", 20)
        tvContactEmail.setOnClickListener {
            try {
                // The address is taken from the label's own text. If no mail app can handle the
                // mailto intent, a toast appears instead of a crash.
                startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + tvContactEmail.text)))
            } catch (e: ActivityNotFoundException) {
                showErrorToast(getString(R.string.cannot_open_page))
            }
        }
        tvContactTelegram.setOnClickListener { openTelegramBot() }
        tvTermsOfService.setOnClickListener { openLegalPage("terms") }
        tvPrivacyPolicy.setOnClickListener { openLegalPage("privacy") }

        btnTelegramLogin.setOnClickListener { openTelegramBot() }
        // Launches the Google sign-in intent, whose result arrives in googleSignInLauncher.
        btnGoogleLogin.setOnClickListener {
            googleSignInLauncher.launch(GoogleSignIn.getClient(requireContext(), buildGoogleSignInOptions()).signInIntent)
        }
        // Google login is currently disabled.
        btnGoogleLogin.visibility = View.GONE
        // The button is hidden and disabled right after being wired, so the click handler above
        // cannot fire, and Telegram stays the visible login button.
        btnGoogleLogin.isEnabled = false
        btnTelegramLogin.visibility = View.VISIBLE
        btnTelegramLogin.isEnabled = true
        // Each tap builds a new dialog with its own sentEmail, so the state of an earlier dialog
        // never leaks into the next one.
        btnEmailOtpLogin.setOnClickListener {
            val dialogView = layoutInflater.inflate(R.layout.dialog_email_otp, null)
            val etEmail = dialogView.findViewById<TextInputEditText>(R.id.et_otp_email)
            val etCode = dialogView.findViewById<TextInputEditText>(R.id.et_otp_code)
            val btnSend = dialogView.findViewById<MaterialButton>(R.id.btn_otp_send_code)
            val btnVerify = dialogView.findViewById<MaterialButton>(R.id.btn_otp_verify)
            var sentEmail: String? = null
            val dialog = AlertDialog.Builder(requireContext()).setView(dialogView).create()
            // The code field opens only after a successful send, so the verify button starts out
            // disabled.
            etCode.isEnabled = false
            updateCodeButton(etCode, btnVerify)
            // sentEmail is a captured var, so each text change reads the address that was most
            // recently sent successfully, not the one at the time the listener was attached.
            etCode.doAfterTextChanged { updateCodeButtonForEmail(etCode, btnVerify, sentEmail) }
            btnSend.setOnClickListener {
                val email = etEmail.text?.toString()?.trim() ?: ""
                // An invalid address is ignored silently. For a valid one, the request runs
                // asynchronously and unlocks the code field only if it succeeds.
                if (!isValidEmail(email)) return@setOnClickListener
                scope.launch {
                    if (authManager.requestEmailOtp(email)) {
                        sentEmail = email
                        etCode.isEnabled = true
                        updateCodeButton(etCode, btnVerify)
                    }
                }
            }
            // Verification uses the address the code was sent to, so editing the email field after
            // sending does not change which address is verified.
            btnVerify.setOnClickListener {
                val email = sentEmail ?: return@setOnClickListener
                val code = etCode.text?.toString()?.trim() ?: ""
                scope.launch {
                    // A null result from verification leaves the dialog open so the user can
                    // retry. On success, the dialog is dismissed and the signed-in layout is
                    // shown.
                    val user = authManager.verifyEmailOtp(email, code) ?: return@launch
                    dialog.dismiss()
                    showLoggedInState(user)
                }
            }
            dialog.show()
        }

        // The save checks the name, reserves it at the server for Premium, stores the name and
        // share-card text and saves the PIN (ProfileClickListener mode 17).
        btnSaveStreamProfile.setOnClickListener(ProfileClickListener(this, 17))
        btnClearViewerPin.setOnClickListener {
            val token = authManager.authToken ?: return@setOnClickListener
            val streamName = etStreamName.text?.toString()?.trim() ?: ""
            scope.launch {
                // Sends true together with an empty PIN. The local PIN state and the clear button
                // change only after the server reports success.
                val (ok, message) = loginRepository.setViewerPin(authManager.deviceId, streamName, token, true, "")
                if (!ok) {
                    showErrorToast(message ?: getString(R.string.cannot_open_page))
                    return@launch
                }
                viewerPinEnabled = false
                updateViewerPinStatus()
                btnClearViewerPin.visibility = View.GONE
                tvViewerPinHint.text = getString(R.string.profile_viewer_pin_hint)
            }
        }

        // Logout is local and synchronous. Deleting the account waits for the server and switches
        // to the signed-out layout only if the deletion succeeded.
        // It asks for confirmation first.
        btnLogout.setOnClickListener {
            authManager.logout()
            showLoggedOutState()
        }
        btnDeleteAccount.setOnClickListener(ProfileClickListener(this, 1))
        btnCheckUpdates.setOnClickListener { (activity as? MainActivity)?.checkForUpdates() }

        switchStreamScreenDim.setOnCheckedChangeListener { _, isChecked ->
            requireContext().getSharedPreferences("device_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("pref_stream_screen_dim", isChecked).apply()
        }
        switchStreamAutoStart.setOnCheckedChangeListener { _, isChecked ->
            requireContext().getSharedPreferences("device_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("pref_stream_auto_start", isChecked).apply()
        }

        rowUiStyle.setOnClickListener { (activity as? MainActivity)?.showUiStylePicker() }
        rowUiBottom.setOnClickListener { (activity as? MainActivity)?.showBottomModePicker() }
        // Tapping the scroll area drops focus from the text fields and hides the keyboard.
        // Returning false leaves scrolling and child touches unaffected.
        view.findViewById<ScrollView?>(R.id.profile_scroll)?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) clearInputFocus()
            false
        }

        // The restored value is used only when a saved bundle exists; otherwise the field keeps
        // its default.
        profileSection = savedInstanceState?.getInt(ARG_PROFILE_SECTIONS_VISIBLE, profileSection)
            ?: profileSection
        showProfileSections(view)
        // The signed-out layout is shown both when no one is logged in and when fetching the
        // current user returns null.
        scope.launch {
            val user = if (authManager.isLoggedIn) authManager.fetchCurrentUser() else null
            if (user != null) showLoggedInState(user) else showLoggedOutState()
        }
        // The background comes from the theme palette and is set before the tree is tinted.
        val bg = ThemeTinter.paletteFor(requireContext()).windowBg
        view.setBackgroundColor(bg)
        // Apply theme colors to view hierarchy
        ThemeTinter.applyTheme(view)
        showProfileSections(view)
        view.findViewById<View>(R.id.profile_section_account).visibility = View.VISIBLE
        view.findViewById<View>(R.id.profile_section_stream).visibility = View.VISIBLE
        view.findViewById<View>(R.id.profile_section_app).visibility = View.VISIBLE

        // The gear button swaps the main profile page for the settings page; back swaps it again.
        val scroll = view.findViewById<View>(R.id.profile_scroll)
        val settingsScroll = view.findViewById<View>(R.id.profile_settings_scroll)
        // Each time the settings page opens, it resets to its top.
        view.findViewById<View>(R.id.btn_profile_settings).setOnClickListener {
            scroll.visibility = View.GONE
            settingsScroll.visibility = View.VISIBLE
            settingsScroll.scrollTo(0, 0)
        }
        view.findViewById<View>(R.id.btn_profile_settings_back).setOnClickListener {
            settingsScroll.visibility = View.GONE
            scroll.visibility = View.VISIBLE
        }

        // Fold/expand the viewer PIN block.
        val pinBody = view.findViewById<View>(R.id.profile_pin_body)
        val chevron = view.findViewById<TextView>(R.id.tv_viewer_pin_chevron)
        // The chevron always follows the body's visibility: "▸" when the body is collapsed and "▾"
        // when it is expanded.
        view.findViewById<View>(R.id.profile_pin_toggle).setOnClickListener {
            pinBody.visibility = if (pinBody.visibility == View.GONE) View.VISIBLE else View.GONE
            chevron.text = if (pinBody.visibility == View.GONE) "▸" else "▾"
        }

        // In-app interface language; "" follows the system language.
        view.findViewById<View>(R.id.row_language).setOnClickListener { (activity as? MainActivity)?.showLanguagePicker() }
        run {
            // codes and names are parallel arrays, so each language code must sit at the same
            // index as its display name.
            val codes = arrayOf("", "en", "fr", "es", "ru", "zh-Hans", "ar", "ko", "ja", "vi", "id", "pt-BR", "th")
            val names = arrayOf(getString(R.string.language_system), "English", "Français", "Español", "Русский", "简体中文", "العربية", "한국어", "日本語", "Tiếng Việt", "Bahasa Indonesia", "Português (Brasil)", "ไทย")
            val saved = requireContext().getSharedPreferences("app_language", Context.MODE_PRIVATE).getString("language", "")
            // A stored code that is missing from the list falls back to index 0, the
            // system-language entry.
            val idx = codes.indexOf(saved).let { if (it < 0) 0 else it }
            this.view?.findViewById<TextView?>(R.id.tv_language_value)?.text = names[idx]
        }

        // Converts 8 dp into pixels for the inset listener; at a density of 2.75 this gives 22 px.
        val safePadding = (8 * resources.displayMetrics.density).toInt()
        val callback = TopInsetListener(safePadding, 1)
        ViewCompat.setOnApplyWindowInsetsListener(view, callback)
        ViewCompat.requestApplyInsets(view)
        // This runs last so that the press feedback and layout transitions also reach views tinted
        // or shown above.
        applyPressFeedback(view)
    }

    private fun buildGoogleSignInOptions(): GoogleSignInOptions {
        return GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken("")
            .build()
    }

    /** Saves the entered viewer PIN; returns an error message, or null when saved or nothing was entered. */
    suspend fun saveViewerPin(streamName: String, authToken: String): String? {
        // An empty PIN counts as "nothing to change" and returns null, so saving only the stream
        // name shows no error.
        val pin = etViewerPin.text?.toString()?.trim() ?: ""
        if (pin.isEmpty()) return null
        // Accepts 4 to 6 digits only: "1234" and "123456" pass, while "123" and "12a4" return the
        // format error.
        if (!Regex("^\\d{4,6}$").matches(pin)) {
            return getString(R.string.profile_viewer_pin_error_format)
        }
        val deviceId = authManager.deviceId
        // The stream is registered before its PIN is set, and the result of the registration is
        // not checked.
        loginRepository.registerStream(requireContext(), deviceId, authToken, streamName)
        val (ok, message) = loginRepository.setViewerPin(deviceId, streamName, authToken, false, pin)
        if (!ok) return message
        // On success, the field is cleared so the PIN is not left on screen, and the header, clear
        // button and hint switch to their active state.
        etViewerPin.setText("")
        viewerPinEnabled = true
        updateViewerPinStatus()
        btnClearViewerPin.visibility = View.VISIBLE
        tvViewerPinHint.text = getString(R.string.profile_viewer_pin_hint_active)
        return null
    }

    fun showGuestState() = showLoggedOutState()
    fun showUserState(user: AuthUser) = showLoggedInState(user)

    private fun showLoggedOutState() {
        // Checking isAdded lets coroutines that finish after the fragment has detached call this
        // without touching views.
        if (!isAdded) return
        layoutLoginForm.visibility = View.VISIBLE
        layoutUserInfo.visibility = View.GONE
        btnLogout.visibility = View.GONE
        btnDeleteAccount.visibility = View.GONE
        layoutStreamNameBlock.visibility = View.GONE
        cardUserStatus.visibility = View.VISIBLE
        // Bumping the generation makes any author-link fetch still in flight drop its result, and
        // clearing the link disables copy and share.
        loadGeneration++
        authorLinkRequest = null
        view?.findViewById<View?>(R.id.profile_author_link)?.visibility = View.GONE
        updateStatusLabels(AccountTier.GUEST)
        updatePremiumUpsell(AccountTier.GUEST)
        view?.let { root ->
            ThemeTinter.applyTheme(root)
            showProfileSections(root)
        }
    }

    /**
     * Callers pass a user from login, OTP verification or fetchCurrentUser. The layout is driven
     * by the user's AccountTier: Lite and Premium can edit the stream, and only Premium gets the
     * viewer PIN block.
     */
    private fun showLoggedInState(user: AuthUser) {
        if (!isAdded) return
        layoutLoginForm.visibility = View.GONE
        layoutUserInfo.visibility = View.VISIBLE
        btnLogout.visibility = View.VISIBLE
        btnDeleteAccount.visibility = View.VISIBLE
        cardUserStatus.visibility = View.VISIBLE
        // If the context is gone, this returns after the visibility changes but before any user
        // data is filled in.
        val ctx = context ?: return
        tvWelcome.text = user.name
        // Shows the uppercased first letter of the trimmed name, so "  alice" shows "A" and a
        // blank name shows nothing.
        view?.findViewById<TextView?>(R.id.tv_profile_initial)?.text =
            user.name.trim().firstOrNull()?.uppercaseChar()?.toString() ?: ""
        val email = user.email
        // Telegram and Google accounts carry a placeholder address that is not shown
        val hideEmail = email.endsWith("@telegram.local", ignoreCase = true) ||
            email.endsWith("@google.local", ignoreCase = true)
        // The address is hidden for the two placeholder domains, which are compared
        // case-insensitively, and shown for any other address.
        tvUserEmail.visibility = if (hideEmail) View.GONE else View.VISIBLE
        if (!hideEmail) {
            tvUserEmail.text = email
        }
        val status = user.status
        updateStatusLabels(status)
        updatePremiumUpsell(status)
        // These two flags drive the visibility of the stream and PIN blocks and decide whether the
        // PIN status is loaded from the server.
        val canEditStream = status == AccountTier.LITE || status == AccountTier.PREMIUM
        val isPremium = status == AccountTier.PREMIUM
        // setupAuthorLinkRow decides Premium status from authManager.currentStatus, not from this
        // user object.
        setupAuthorLinkRow()
        layoutStreamNameBlock.visibility = if (canEditStream) View.VISIBLE else View.GONE
        layoutViewerPinBlock.visibility = if (isPremium) View.VISIBLE else View.GONE
        if (!isPremium) {
            viewerPinEnabled = false
        }
        updateViewerPinStatus()
        if (canEditStream) {
            val prefs = ctx.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
            tvStreamNameHint.setText(
                if (isPremium) R.string.profile_stream_name_hint_reserved
                else R.string.profile_stream_name_hint
            )
            // The editable fields are refilled from the values saved on this device, and the PIN
            // field always starts empty.
            etStreamName.setText(prefs.getString("premium_stream_name", ""))
            tvStreamNameError.visibility = View.GONE
            etShareCardTitle.setText(prefs.getString("share_card_title", "") ?: "")
            etShareCardDescription.setText(prefs.getString("share_card_description", "") ?: "")
            etViewerPin.setText("")
            tvViewerPinError.visibility = View.GONE
            if (isPremium) {
                loadPremiumAuthorLink()
            }
        }
        view?.let { root ->
            ThemeTinter.applyTheme(root)
            showProfileSections(root)
        }
    }

    /**
     * Despite its name, this only fetches the viewer PIN status and updates the on/off label. Any
     * failure is shown as off.
     * A fetched status also sets the clear button and the hint.
     */
    private fun loadPremiumAuthorLink() {
        if (!isAdded) return
        if (authManager.currentStatus != AccountTier.PREMIUM) return
        val token = authManager.authToken ?: return
        val deviceId = authManager.deviceId
        scope.launch {
            val result = loginRepository.fetchViewerPinStatus(deviceId, token)
            // The fragment may have detached during the network call, so the result is applied
            // only while it is still added.
            if (!isAdded) return@launch
            result
                .onSuccess { status ->
                    viewerPinEnabled = status.enabled
                    updateViewerPinStatus()
                    btnClearViewerPin.visibility = if (status.enabled) View.VISIBLE else View.GONE
                    tvViewerPinHint.setText(if (status.enabled) R.string.profile_viewer_pin_hint_active else R.string.profile_viewer_pin_hint)
                }
                .onFailure {
                    viewerPinEnabled = false
                    updateViewerPinStatus()
                }
        }
    }

    fun openLegalPage(path: String) {
        // The page language follows the device language, mapped to the languages the site offers; English otherwise.
        val fromAndroid: Map<String, String> =
            mapOf("uk" to "ru", "be" to "ru", "kk" to "ru", "zh-hans" to "zh", "zh-hant" to "zh")
        val available: Set<String> = linkedSetOf("ru", "en", "zh", "ja", "fr", "it", "de", "es", "pt", "ar", "ko", "vi", "id", "th")
        // The mapping is tried in order: full language tag, then primary language, then the set of
        // languages the site offers, then English. For example, "uk-UA" gives "ru" through its
        // primary "uk", "de-DE" gives "de" and "pl-PL" gives "en".
        val locale = resources.configuration.locales[0]
        val sysLang = locale.toLanguageTag().lowercase(Locale.US)
        val sysPrimary = locale.language.lowercase(Locale.US)
        val lang = fromAndroid[sysLang] ?: fromAndroid[sysPrimary] ?: if (sysPrimary in available) sysPrimary else "en"
        val uri = Uri.parse("https://app.example/$path").buildUpon()
            .appendQueryParameter("lang", lang).build()
        // A missing browser gets its own message. Any other failure shows the exception text, or a
        // generic message if that text is null.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            showErrorToast(getString(R.string.profile_terms_open_error))
        } catch (e: Exception) {
            showErrorToast(
                e.message ?: getString(R.string.cannot_open_page)
            )
        }
    }

    /**
     * Tries the app deep link first. If nothing handles it, the same bot is opened as a web page,
     * and the "not installed" error appears only when that fails too.
     */
    fun openTelegramBot() {
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("tg://resolve?domain=example_helper")
            )
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Fallback: open in browser if Telegram is not installed
            try {
                val webIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://t.me/example_helper")
                )
                startActivity(webIntent)
            } catch (_: Exception) {
                showErrorToast(getString(R.string.profile_telegram_not_installed))
            }
        } catch (e: Exception) {
            showErrorToast(
                e.message ?: getString(R.string.cannot_open_telegram)
            )
        }
    }

    /**
     * Rebuilds the whole chip grid from the saved preference on every call, including after each
     * toggle. The isInitialized guard makes this a no-op before the views are bound.
     */
    fun renderStreamTopics() {
        if (!::layoutStreamTopicsChips.isInitialized) return
        val ctx = requireContext()
        val prefs = ctx.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
        // Topics are stored as comma-separated ids, and the first one is treated as the main topic
        // in the summary.
        val saved = prefs.getString("switchcam_stream_topics", "") ?: ""
        val savedTopics = ArrayList(
            if (saved.isBlank()) emptyList() else TopicCatalog.normalizeTopics(saved.split(','))
        )

        // Converts 8 dp into pixels. Half of that is the gap between chips and between rows, and a
        // quarter of it is the space under each category header.
        val chipSpacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 8f, ctx.resources.displayMetrics
        ).toInt()
        layoutStreamTopicsChips.removeAllViews()

        // Each category gets a header, and any category name other than the three known ones is
        // labeled as utility.
        TopicCatalog.groupByCategory().forEach { (category, topics) ->
            // Category header
            val header = TextView(ctx).apply {
                text = getString(when (category) {
                    "Place" -> R.string.topic_group_place
                    "Event" -> R.string.topic_group_event
                    "Mood" -> R.string.topic_group_mood
                    else -> R.string.topic_group_utility
                })
                setTextColor(ctx.getColor(R.color.text_secondary))
                textSize = 11f
                setPadding(0, chipSpacing / 2, 0, chipSpacing / 4)
            }
            layoutStreamTopicsChips.addView(header)

            // Chips of this category, three per row
            var chipLayout = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
            }
            layoutStreamTopicsChips.addView(chipLayout)

            // A new row starts at every index divisible by 3, so indices 0 to 2 share the first
            // row and index 3 opens the second row.
            topics.forEachIndexed { index, topic ->
                if (index > 0 && index % 3 == 0) {
                    chipLayout = LinearLayout(ctx).apply {
                        orientation = LinearLayout.HORIZONTAL
                        setPadding(0, chipSpacing / 2, 0, 0)
                    }
                    layoutStreamTopicsChips.addView(chipLayout)
                }

                // The toggle removes a selected topic, adds a new one only while fewer than three
                // are chosen, and ignores a fourth pick without saving or redrawing.
                val chip = PaletteFactory.createTopicChip(
                    ctx, topic, savedTopics.contains(topic.id),
                    tinted = true,
                    onToggle = {
                        val position = savedTopics.indexOf(topic.id)
                        if (position >= 0) {
                            savedTopics.removeAt(position)
                        } else if (savedTopics.size < 3) {
                            savedTopics.add(topic.id)
                        } else {
                            return@createTopicChip
                        }
                        prefs.edit().putString("switchcam_stream_topics", savedTopics.joinToString(",")).apply()
                        // Re-render to update chip states
                        renderStreamTopics()
                    }
                )
                // Zero width with weight 1 splits a row evenly among its chips, so a row holding a
                // single chip stretches that chip across the full width.
                val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                    if (chipLayout.childCount > 0) {
                        marginStart = chipSpacing / 2
                    }
                    bottomMargin = chipSpacing / 2
                }
                chipLayout.addView(chip, params)
            }
        }

        // Update summary
        tvStreamTopicsSummary.text = if (savedTopics.isEmpty()) {
            "0 / 3"
        } else {
            // A topic without a catalog entry or label falls back to its raw id. For ids ["a","b"]
            // the summary reads "A · main · B".
            savedTopics.mapIndexed { index, id ->
                val topic = TopicCatalog.find(id)
                val label = topic?.labelRes?.let { getString(it) } ?: id
                if (index == 0) "$label · main" else label
            }.joinToString(" · ")
        }
    }

    /** Shows the favorite-audience count and, for Premium accounts, the shareable author link. */
    fun setupAuthorLinkRow() {
        val root = view ?: return
        val fanRow = root.findViewById<TextView>(R.id.favorite_audience_count)
        fanRow.visibility = View.GONE
        fanRow.setOnClickListener { (activity as? MainActivity)?.openFavoriteAudience() }
        // The count is loaded in the view lifecycle scope and stays hidden when the call returns
        // null.
        viewLifecycleOwner.lifecycleScope.launch {
            val count = loginRepository.fetchFavoriteAudienceCount(authManager.deviceId) ?: return@launch
            fanRow.text = getString(R.string.favorite_audience_count, count)
            fanRow.visibility = View.VISIBLE
        }
        // Each call starts a new generation and clears the old link, so copy and share stay
        // disabled until this load succeeds.
        loadGeneration++
        authorLinkRequest = null
        val linkView = root.findViewById<View>(R.id.profile_author_link)
        val tvLink = root.findViewById<TextView>(R.id.author_link_text)
        val copyBtn = root.findViewById<Button>(R.id.author_link_copy)
        val shareBtn = root.findViewById<View>(R.id.author_link_share)
        val token = authManager.authToken
        val isPremium = authManager.currentStatus == AccountTier.PREMIUM
        linkView.visibility = if (isPremium && token != null) View.VISIBLE else View.GONE
        copyBtn.isEnabled = false
        shareBtn.isEnabled = false
        // Guests, Lite accounts and sessions without a token stop here, with the link row already
        // hidden.
        if (!isPremium || token == null) return
        tvLink.setText(R.string.author_link_loading)
        // For example, load A takes generation 1 and load B takes 2. If A finishes last, 2 does
        // not equal 1 and its link is dropped.
        val generation = loadGeneration
        scope.launch {
            val link = loginRepository.fetchAuthorLink(token)
            if (!isAdded) return@launch
            // A newer load has started since this one; drop the stale result.
            if (loadGeneration != generation) return@launch
            if (link == null) {
                linkView.visibility = View.GONE
                return@launch
            }
            authorLinkRequest = link
            tvLink.text = link
            copyBtn.isEnabled = true
            shareBtn.isEnabled = true
        }
    }

    /** Incremented on every author-link load so that results of older loads are ignored. */
    private var loadGeneration = 0

    /**
     * Returns early when called before onViewCreated has bound the two labels.
     */
    fun updateUiStyleLabels() {
        if (!::tvUiStyleValue.isInitialized || !::tvUiBottomValue.isInitialized) return
        val ctx = requireContext()
        tvUiStyleValue.text = getString(UiOptions.styleLabelRes(UiOptions.loadStyle(ctx)))
        tvUiBottomValue.text = getString(UiOptions.bottomModeLabelRes(UiOptions.loadBottomMode(ctx)))
    }

    /** User-visible error toast — logs FIRST */
    fun showErrorToast(msg: String) {
        // The message is logged even when the view is gone and no toast can be shown.
        Log.e("ProfileFragment", msg)
        if (view == null) return
        Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show()
    }

    /**
     * The short toast is skipped when the fragment has no view.
     */
    fun showToast(msg: String) {
        if (view == null) return
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Only the stream name and share-card fields are cleared here, and the activity then hides the
     * keyboard.
     */
    fun clearInputFocus() {
        etStreamName.clearFocus()
        etShareCardTitle.clearFocus()
        etShareCardDescription.clearFocus()
        (activity as? MainActivity)?.clearFocusAndHideKeyboard()
    }

    /**
     * The when expression covers all three tiers, and its text fills both the formatted header and
     * the plain status field.
     */
    private fun updateStatusLabels(status: AccountTier) {
        if (!isAdded) return
        val ctx = context ?: return
        val statusText = when (status) {
            AccountTier.GUEST -> ctx.getString(R.string.status_guest)
            AccountTier.LITE -> ctx.getString(R.string.status_lite)
            AccountTier.PREMIUM -> ctx.getString(R.string.status_premium)
        }
        tvStatusLabel.text = ctx.getString(R.string.profile_status, statusText)
        tvUserStatus.text = statusText
    }

    /**
     * The upsell shows only for Lite accounts; guests and Premium users never see it.
     */
    private fun updatePremiumUpsell(status: AccountTier) {
        if (!isAdded) return
        layoutPremiumStreamUpsell.visibility =
            if (status == AccountTier.LITE) View.VISIBLE else View.GONE
    }

    /** Updates the on/off label in the header of the viewer PIN card. */
    fun updateViewerPinStatus() {
        // The status view is looked up as nullable, so a layout without it just skips the update.
        val root = view ?: return
        val status = root.findViewById<TextView?>(R.id.tv_viewer_pin_status)
        status?.setText(
            if (viewerPinEnabled) R.string.profile_viewer_pin_state_on
            else R.string.profile_viewer_pin_state_off
        )
    }

}
