/*
 * Routes each clickable item of ProfileFragment through one listener class, where the integer mode
 * given at construction picks a branch in onClick. Some branches act at once by copying, sharing
 * or opening a page. Others build a dialog or bottom sheet and hand its buttons to other listener
 * classes, and the rest launch a coroutine task on the fragment's scope. Most dialog branches
 * check isAdded first, since requireContext throws when the fragment is not attached. The branches
 * that launch a task disable a button first, and ViewerPinCoroutine below turns its button back on
 * when it finishes.
 */
package app.stream

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.api.AppUpdateCheckJob
import app.api.DialogActionListener
import app.api.UiOptions
import app.model.AccountTier
import app.ui.AppBottomSheet
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.solvorio.MainActivity
import com.solvorio.R
import app.util.ResultCallback
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * The mode is fixed at construction, so one instance always performs the same action. Values 0
 * through 17 have their own branches, and any other value falls into the viewer-PIN clearing
 * branch at the end.
 */
class ProfileClickListener(val fragment: ProfileFragment, val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // Logout runs in the fragment's coroutine scope, so its lifetime follows that
                // scope rather than this click.
                fragment.scope.launch { LogoutTask(fragment).run() }
            }
            1 -> {
                if (fragment.isAdded) {
                    val dialogBuilder = MaterialAlertDialogBuilder(fragment.requireContext())
                    dialogBuilder.setTitle(R.string.profile_delete_account_confirm_title)
                    dialogBuilder.setMessage(R.string.profile_delete_account_confirm_message)
                    dialogBuilder.setNegativeButton(R.string.btn_cancel, null)
                    // Deleting the account needs a second confirmation. Cancel has no listener and
                    // only closes the dialog, while the positive button hands over to
                    // DialogActionListener with the fragment.
                    dialogBuilder.setPositiveButton(R.string.profile_delete_account, DialogActionListener(2, fragment))
                    dialogBuilder.show()
                }
            }
            2 -> {
                (fragment.activity as? MainActivity)?.let { activity ->
                    val callback = ResultCallback(1, activity)
                    // This runs only when the host is MainActivity. It uses the activity's
                    // lifecycleScope and a ResultCallback bound to the activity, so the check is
                    // tied to the activity's lifecycle rather than the fragment's.
                    activity.lifecycleScope.launch { AppUpdateCheckJob(activity, true, callback).run() }
                }
            }
            3 -> {
                // Shows a help message with a single OK button that closes it.
                AlertDialog.Builder(fragment.requireContext())
                    .setMessage(R.string.favorite_audience_help)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
            4 -> {
                if (fragment.isAdded) {
                    val sheet = AppBottomSheet(fragment.requireContext())
                    val contentView = fragment.layoutInflater.inflate(R.layout.dialog_premium_upsell, null)
                    sheet.setContentView(contentView)
                    // The note text is set in code after inflation and before the sheet is shown,
                    // replacing whatever the layout provides.
                    contentView.findViewById<TextView>(R.id.tv_premium_upsell_note).text =
                        fragment.getString(R.string.premium_upsell_sheet_lite_note)
                    // The open button goes to ClickDispatcher and the cancel button goes to
                    // DismissClickListener, and both receive the sheet.
                    contentView.findViewById<MaterialButton>(R.id.btn_premium_upsell_open_bot).setOnClickListener(ClickDispatcher(sheet, fragment, 2))
                    contentView.findViewById<MaterialButton>(R.id.btn_premium_upsell_cancel).setOnClickListener(DismissClickListener(sheet, 2))
                    sheet.show()
                }
            }
            5 -> {
                val link = fragment.authorLinkRequest
                // When no author link exists yet, the tap sets up the link row instead of copying.
                // Only a non-null link reaches the clipboard, followed by a toast confirming the
                // copy.
                if (link == null) {
                    fragment.setupAuthorLinkRow()
                } else {
                    val clipboard = fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("SwitchCam", link))
                    Toast.makeText(fragment.requireContext(), R.string.author_link_copied, Toast.LENGTH_SHORT).show()
                }
            }
            6 -> {
                // Sharing does nothing when the link is null. Otherwise the plain-text link goes
                // to a system chooser titled with the share string.
                fragment.authorLinkRequest?.let { link ->
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, link)
                    }
                    fragment.startActivity(Intent.createChooser(shareIntent, fragment.getString(R.string.author_link_share)))
                }
            }
            7 -> {
                if (fragment.isAdded) {
                    // codes and labels are parallel arrays, so index i of one must describe index
                    // i of the other. Index 0 pairs the empty code with the system-language label.
                    val codes = arrayOf("", "en", "fr", "es", "ru", "zh-Hans", "ar", "ko", "ja", "vi", "id", "pt-BR", "th")
                    val labels = arrayOf(
                        fragment.getString(R.string.language_system),
                        "English",
                        "Français",
                        "Español",
                        "\u0420\u0443\u0441\u0441\u043A\u0438\u0439",
                        "\u7B80\u4F53\u4E2D\u6587",
                        "\u0627\u0644\u0639\u0631\u0628\u064A\u0629",
                        "\uD55C\uAD6D\uC5B4",
                        "\u65E5\u672C\u8A9E",
                        "Ti\u1EBFng Vi\u1EC7t",
                        "Bahasa Indonesia",
                        "Portugu\u00EAs (Brasil)",
                        "\u0E44\u0E17\u0E22"
                    )
                    val prefs = fragment.requireContext().getSharedPreferences("app_language", Context.MODE_PRIVATE)
                    val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                    builder.setTitle(R.string.language_title)
                    // indexOf returns -1 for a stored code that is not in the list, and that falls
                    // back to item 0. With no stored value, the default empty string also lands on
                    // 0. A stored "fr" checks item 2.
                    val current = codes.indexOf(prefs.getString("language", ""))
                    builder.setSingleChoiceItems(labels, if (current >= 0) current else 0, LanguageChoiceListener(codes, prefs))
                    builder.setNegativeButton(android.R.string.cancel, null)
                    builder.show()
                }
            }
            8 -> {
                // ACTION_SENDTO with a mailto URI targets email apps only. startActivity throws
                // when no app can handle it, and the catch then shows the exception message, or
                // the cannot-open-email string when the message is null.
                try {
                    val intent = Intent(Intent.ACTION_SENDTO).apply {
                        data = Uri.parse("mailto:contact@mail.example")
                    }
                    fragment.startActivity(intent)
                } catch (e: Exception) {
                    fragment.showErrorToast(e.message ?: fragment.getString(R.string.cannot_open_email))
                }
            }
            9 -> {
                fragment.openTelegramBot()
            }
            10 -> {
                // The two legal pages differ only by the file name passed to openLegalPage.
                fragment.openLegalPage("terms.html")
            }
            11 -> {
                fragment.openLegalPage("privacy.html")
            }
            12 -> {
                if (fragment.isAdded) {
                    val sheet = AppBottomSheet(fragment.requireContext())
                    val contentView = fragment.layoutInflater.inflate(R.layout.dialog_telegram_otp, null)
                    sheet.setContentView(contentView)
                    val phoneEditText = contentView.findViewById<TextInputEditText>(R.id.et_tg_otp_phone)
                    val codeEditText = contentView.findViewById<TextInputEditText>(R.id.et_tg_otp_code)
                    val statusTextView = contentView.findViewById<TextView>(R.id.tv_tg_otp_status)
                    val sendCodeButton = contentView.findViewById<MaterialButton>(R.id.btn_tg_otp_send_code)
                    val verifyButton = contentView.findViewById<MaterialButton>(R.id.btn_tg_otp_verify)
                    val cancelButton = contentView.findViewById<MaterialButton>(R.id.btn_tg_otp_cancel)
                    
                    // shared between the code watcher and the send/verify listeners
                    val phoneHashRef = Ref.ObjectRef<String?>()
                    
                    // All listeners are attached before show(). The watcher and the send and
                    // verify listeners all receive the same holder, whose element starts out null,
                    // so a value stored through it by one of them is visible to the others.
                    codeEditText.addTextChangedListener(ValidatedFieldWatcher(codeEditText, verifyButton, phoneHashRef))
                    sendCodeButton.setOnClickListener(TelegramSendClickListener(fragment, phoneEditText, sendCodeButton, phoneHashRef, codeEditText, statusTextView, verifyButton))
                    verifyButton.setOnClickListener(OtpVerifyClickListener(fragment, phoneEditText, codeEditText, phoneHashRef, verifyButton, sheet))
                    cancelButton.setOnClickListener(DismissClickListener(sheet, 0))
                    sheet.show()
                }
            }
            13 -> {
                if (fragment.isAdded) {
                    val ctx = fragment.requireContext()
                    val values = UiOptions.STYLES
                    val labels = values.map { fragment.getString(UiOptions.styleLabelRes(it)) }.toTypedArray()
                    // coerceAtLeast(0) turns the -1 from a saved style that is not in STYLES into
                    // the first entry, so the dialog always has a checked item.
                    val selected = values.indexOf(UiOptions.loadStyle(ctx)).coerceAtLeast(0)
                    MaterialAlertDialogBuilder(ctx)
                        .setTitle(R.string.profile_ui_style)
                        .setSingleChoiceItems(labels, selected, UiStyleChoiceListener(values, ctx, fragment, 0))
                        .setNegativeButton(R.string.btn_cancel, null)
                        .show()
                }
            }
            14 -> {
                if (fragment.isAdded) {
                    val ctx = fragment.requireContext()
                    val values = UiOptions.BOTTOM_MODES
                    val labels = values.map { fragment.getString(UiOptions.bottomModeLabelRes(it)) }.toTypedArray()
                    val selected = values.indexOf(UiOptions.loadBottomMode(ctx)).coerceAtLeast(0)
                    // Follows the same pattern as the style dialog, but over BOTTOM_MODES. The
                    // same listener class is used for both dialogs, with a different last
                    // argument.
                    MaterialAlertDialogBuilder(ctx)
                        .setTitle(R.string.profile_ui_bottom)
                        .setSingleChoiceItems(labels, selected, UiStyleChoiceListener(values, ctx, fragment, 1))
                        .setNegativeButton(R.string.btn_cancel, null)
                        .show()
                }
            }
            15 -> {
                // no action for this item
            }
            16 -> {
                if (fragment.isAdded) {
                    val sheet = AppBottomSheet(fragment.requireContext())
                    val contentView = fragment.layoutInflater.inflate(R.layout.dialog_email_otp, null)
                    sheet.setContentView(contentView)
                    val emailEditText = contentView.findViewById<TextInputEditText>(R.id.et_otp_email)
                    val codeEditText = contentView.findViewById<TextInputEditText>(R.id.et_otp_code)
                    val statusTextView = contentView.findViewById<TextView>(R.id.tv_otp_status)
                    val sendCodeButton = contentView.findViewById<MaterialButton>(R.id.btn_otp_send_code)
                    val verifyButton = contentView.findViewById<MaterialButton>(R.id.btn_otp_verify)
                    val cancelButton = contentView.findViewById<MaterialButton>(R.id.btn_otp_cancel)
                    
                    // This sheet mirrors the phone-code sheet but has no shared holder.
                    // FieldButtonWatcher links only the code field to the verify button, and the
                    // send button uses an OtpVerifyClickListener constructor that takes the email
                    // field first.
                    codeEditText.addTextChangedListener(FieldButtonWatcher(codeEditText, verifyButton))
                    sendCodeButton.setOnClickListener(OtpVerifyClickListener(emailEditText, fragment, sendCodeButton, codeEditText, statusTextView, verifyButton))
                    verifyButton.setOnClickListener(EmailOtpVerifyClickListener(emailEditText, codeEditText, fragment, verifyButton, sheet))
                    cancelButton.setOnClickListener(DismissClickListener(sheet, 1))
                    sheet.show()
                }
            }
            17 -> {
                fragment.clearInputFocus()
                // Each field is trimmed, and null text becomes an empty string, so an untouched
                // name fails the length check.
                val streamName = fragment.etStreamName.text?.toString()?.trim() ?: ""
                val shareCardTitle = fragment.etShareCardTitle.text?.toString()?.trim() ?: ""
                val shareCardDescription = fragment.etShareCardDescription.text?.toString()?.trim() ?: ""
                
                // Both error labels are hidden first, so a message from an earlier attempt does
                // not stay up once the input passes.
                fragment.tvStreamNameError.visibility = View.GONE
                fragment.tvViewerPinError.visibility = View.GONE

                when {
                    // Length is checked before characters. "ab" shows the length error. "my cam"
                    // has six characters and passes the length check, but it fails the pattern
                    // because trim leaves the inner space.
                    streamName.length < 3 || streamName.length > 50 -> {
                        fragment.tvStreamNameError.text = fragment.getString(R.string.profile_stream_name_error_length)
                        fragment.tvStreamNameError.visibility = View.VISIBLE
                    }
                    // Only ASCII letters and digits match, so names with accents, underscores or
                    // dashes are rejected.
                    !Pattern.compile("^[a-zA-Z0-9]+$").matcher(streamName).matches() -> {
                        fragment.tvStreamNameError.text = fragment.getString(R.string.profile_stream_name_error_chars)
                        fragment.tvStreamNameError.visibility = View.VISIBLE
                    }
                    else -> {
                        val prefs = fragment.requireContext().getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
                        // An empty stored premium name is treated like a missing one, so the save
                        // receives null in both cases.
                        val randomName = prefs.getString("premium_stream_name", null)?.takeIf { it.isNotEmpty() }
                        // The tuner flag is true only for the PREMIUM tier.
                        val tunerEnabled = fragment.authManager.status == AccountTier.PREMIUM
                        
                        // The save button is turned off before launching, so repeated taps cannot
                        // start further saves while it stays disabled.
                        fragment.btnSaveStreamProfile.isEnabled = false
                        fragment.scope.launch {
                            SaveStreamProfile(fragment, streamName, randomName, tunerEnabled, prefs, shareCardTitle, shareCardDescription).run()
                        }
                    }
                }
            }
            else -> {
                // Clearing the PIN needs a token, and with none the tap does nothing.
                // ViewerPinCoroutine re-enables the button disabled here once the request returns,
                // unless the fragment has been detached by then.
                val token = fragment.authManager.getToken()
                if (token != null) {
                    fragment.btnClearViewerPin.isEnabled = false
                    fragment.scope.launch { ViewerPinCoroutine(fragment, token).run() }
                }
            }
        }
    }
}
