/*
 * A full-screen dialog that asks for one piece of text, optionally masked as a password, and
 * passes it to a listener when the apply button is pressed. Its properties can be set before the
 * dialog is shown, and onViewCreated then copies them into the layout; most setters also update
 * the view directly once the fragment is added. Every edit runs the optional validator, which
 * enables or disables the apply button and sets or clears the field's error. The preset text is
 * appended after the text watcher is attached, so a preset value is validated on open.
 */
package com.ralranix.agri.base.widget.dialog

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.xa.xdk.R

class EditTextDialog : AbstractFullScreenDialog() {

	/**
	 * Called after the dialog is dismissed, with the field's current content. That content can be
	 * empty, because only a failed validation disables apply.
	 */
	var onApplyListener: OnApplyListener? = null

	var title: String? = null
		set(value) {
			field = value
			// Before the fragment is added, the setter only stores the value, and onViewCreated
			// applies it later.
			if (isAdded && requireView().findViewById<TextView>(R.id.tv_title) != null) {
				requireView().findViewById<TextView>(R.id.tv_title).text = value
			}
		}
	var hint: String? = null
		set(value) {
			field = value
			if (isAdded && requireView().findViewById<EditText>(R.id.et_text) != null) {
				requireView().findViewById<EditText>(R.id.et_text).hint = hint
			}
		}
	var applyButtonText: String? = null
		set(value) {
			field = value
			if (isAdded && requireView().findViewById<TextView>(R.id.btn_apply) != null) {
				requireView().findViewById<TextView>(R.id.btn_apply).text = value
			}
		}
	/**
	 * Has no setter, and only onViewCreated reads it, so changing it after the view exists does
	 * not update the field. When it is null, nothing is appended.
	 */
	var text: String? = ""

	var message: String? = null
		set(value) {
			field = value

			if (isAdded && requireView().findViewById<TextView>(R.id.tv_message) != null) {
				if (value.isNullOrEmpty()) {
					requireView().findViewById<TextView>(R.id.tv_message).visibility = View.GONE
				} else {
					requireView().findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
					requireView().findViewById<TextView>(R.id.tv_message).text = value
				}
			}
		}

	/**
	 * Used only when isFillingPassword is false; password mode replaces it with a text password
	 * type.
	 */
	var inputType: Int = InputType.TYPE_CLASS_TEXT
		set(value) {
			field = value
			if (isAdded && requireView().findViewById<EditText>(R.id.et_text) != null) {
				requireView().findViewById<EditText>(R.id.et_text).inputType = value
			}
		}
	/**
	 * When null, onValidate does nothing, and the apply button keeps its layout state.
	 */
	var textValidator: Validator? = null

	/**
	 * Once the view exists, true masks the field and shows the visibility toggle, and false resets
	 * the field to plain text and hides the toggle. Before that, only onViewCreated reads the
	 * flag.
	 */
	var isFillingPassword: Boolean = false
		set(value) {
			field = value
			if (isAdded) {
				if (requireView().findViewById<EditText>(R.id.et_text) != null) {
					if (field) {
						requireView().findViewById<EditText>(R.id.et_text).inputType =
							InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						requireView().findViewById<EditText>(R.id.et_text).transformationMethod =
							PasswordTransformationMethod.getInstance()
					} else {
						requireView().findViewById<EditText>(R.id.et_text).inputType =
							InputType.TYPE_CLASS_TEXT
					}
				}

				if (requireView().findViewById<ImageButton>(R.id.base_btn_password_visible) != null) {
					if (field) {
						requireView().findViewById<ImageButton>(R.id.base_btn_password_visible).visibility =
							View.VISIBLE
					} else {
						requireView().findViewById<ImageButton>(R.id.base_btn_password_visible).visibility =
							View.GONE
					}
				}
			}

		}

	override fun getLayoutId(): Int {
		return R.layout.base_dialog_edittext
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		requireView().findViewById<ImageButton>(R.id.btn_back)
			.setOnClickListener { dismiss() }

		// An empty or null title falls back to the default title string resource, and the apply
		// label below falls back the same way.
		if (title.isNullOrEmpty()) {
			requireView().findViewById<TextView>(R.id.tv_title)
				.setText(R.string.base_string_title_input_dialog)
		} else {
			requireView().findViewById<TextView>(R.id.tv_title).text = title
		}

		if (applyButtonText.isNullOrEmpty()) {
			requireView().findViewById<TextView>(R.id.btn_apply)
				.text = getString(R.string.base_string_common_ok)
		} else {
			requireView().findViewById<TextView>(R.id.btn_apply).text = applyButtonText
		}
		// The text is read from the EditText when the button is clicked, not from the text
		// property, so it reflects what the user typed.
		requireView().findViewById<TextView>(R.id.btn_apply).setOnClickListener {
			dismiss()
			onApplyListener?.onApply(
				requireView().findViewById<EditText>(R.id.et_text).text.toString()
			)
		}

		if (message.isNullOrEmpty()) {
			requireView().findViewById<TextView>(R.id.tv_message).visibility = View.GONE
		} else {
			requireView().findViewById<TextView>(R.id.tv_message).text = message
			requireView().findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
		}

		// The toggle is hidden by default. Only the password branch below shows it again.
		requireView().findViewById<ImageButton>(R.id.base_btn_password_visible).visibility =
			View.GONE

		requireView().findViewById<ImageButton>(R.id.base_btn_password_visible)
			.setOnClickListener {
				val editText = requireView().findViewById<EditText>(R.id.et_text)
				// The toggle compares against the text password type set on open; any other
				// input type, including the visible variant, falls to the else branch and becomes
				// masked.
				if (editText.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)) {

					editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
					requireView().findViewById<ImageButton>(R.id.base_btn_password_visible)
						.setImageResource(R.drawable.base_ic_eye)
				} else {
					requireView().findViewById<ImageButton>(R.id.base_btn_password_visible)
						.setImageResource(R.drawable.base_ic_eye_closed)
					editText.transformationMethod = PasswordTransformationMethod.getInstance()
					editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
				}

				// keep the cursor at the end after the input type changes
				val text = editText.text
				Selection.setSelection(text as Spannable, text.length)
			}

		// The masked state uses TYPE_TEXT_VARIATION_PASSWORD, which is the value the toggle checks
		// for. Its first click therefore switches the field to visible.
		if (isFillingPassword) {
			requireView().findViewById<EditText>(R.id.et_text).inputType =
				InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
			requireView().findViewById<EditText>(R.id.et_text).transformationMethod =
				PasswordTransformationMethod.getInstance()
			requireView().findViewById<ImageButton>(R.id.base_btn_password_visible)
				.visibility = View.VISIBLE
			requireView().findViewById<ImageButton>(R.id.base_btn_password_visible)
				.setImageResource(R.drawable.base_ic_eye)
		} else {
			requireView().findViewById<EditText>(R.id.et_text)
				.inputType = inputType
			requireView().findViewById<ImageButton>(R.id.base_btn_password_visible)
				.visibility = View.GONE
		}

		// The field is cleared before the preset is appended, so it ends up holding exactly the
		// text value.
		requireView().findViewById<EditText>(R.id.et_text).text.clear()
		requireView().findViewById<EditText>(R.id.et_text).hint = hint

		requireView().findViewById<EditText>(R.id.et_text).addTextChangedListener(object :
			TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

			}

			override fun afterTextChanged(s: Editable?) {
				onValidate(s)
			}
		})
		// Example: with text = "abc", the append fires afterTextChanged, so the validator runs on
		// "abc" and the apply button matches the preset before the user types anything.
		if (text != null) {
			requireView().findViewById<EditText>(R.id.et_text).text.append(text)
		}
	}

	/**
	 * How each validator result is handled: null leaves the button and error unchanged, success
	 * enables apply and clears the error, and failure disables apply and shows the message. For
	 * example, a result with success false and message "Too short" greys out apply and shows "Too
	 * short" on the field.
	 */
	private fun onValidate(s: Editable?) {
		if (textValidator != null) {
			val result = textValidator!!.onValidate(s.toString())
			if (result != null) {
				if (result.success) {
					requireView().findViewById<TextView>(R.id.btn_apply).isEnabled = true
					requireView().findViewById<EditText>(R.id.et_text).error = null
				} else {
					requireView().findViewById<TextView>(R.id.btn_apply).isEnabled = false
					requireView().findViewById<EditText>(R.id.et_text).error = result.message
				}
			}
		}
	}

	interface OnApplyListener {
		fun onApply(text: String)
	}

	/**
	 * Returning null from onValidate leaves the dialog's current button and error state unchanged.
	 */
	interface Validator {

		fun onValidate(text: String): Result?

		class Result {
			// A new Result defaults to failure with an empty message, so a validator must set
			// success to true to enable apply.
			var success: Boolean = false
			var message: String = ""
		}
	}

}
