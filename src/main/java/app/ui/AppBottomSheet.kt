/*
 * The app's bottom sheet: a Material BottomSheetDialog that the profile screen fills with one of its
 * sheet layouts (e-mail code, Telegram code, premium upsell) and whose buttons dismiss it.
 */
package app.ui

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog

class AppBottomSheet(context: Context) : BottomSheetDialog(context)
