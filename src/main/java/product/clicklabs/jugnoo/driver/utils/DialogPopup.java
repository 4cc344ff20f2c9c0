/*
 * Builds and shows the app's modal popups, banners and loading spinners over an Activity. Most
 * popup methods first close the dialog tracked in currentDialog, build a translucent full-screen
 * Dialog from a layout, apply the app typeface, texts and click handlers, store it back in
 * currentDialog and show it, so a new popup replaces the previous one. Spinners are tracked
 * separately in progressDialog and the Google Play services alert in serviceErrorDialog, so
 * dismissCurrentDialog closes neither. Every show method catches and prints its own exceptions, so
 * a failure ends as a missing or partly built popup rather than a crash in the caller. All calls
 * create or change views and so must run on the main thread.
 */
package product.clicklabs.jugnoo.driver.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import production.moto.driver.R;

/**
 * All members are static, so every screen in the app shares the same tracked dialogs; a popup
 * opened from one screen can be closed by a show or dismiss call made from another.
 */
public class DialogPopup {

	/**
	 * The tracked loading spinner. showLoadingDialog and the non-cancelable branch of
	 * createLoadingDialog store into it, and dismissProgressDialog closes it and sets it back to
	 * null. No popup method touches it, so a spinner and a popup can be on screen together.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * The popup most recently shown by a method that stores into this field. The field is not
	 * cleared when the popup closes, so it can point to a dialog that is no longer showing;
	 * readers therefore check isShowing() before dismissing.
	 */
	public static Dialog currentDialog;

	public static void dismissProgressDialog(){
		// Closing and clearing go together: afterwards isProgressDialogShowing returns false and
		// the next loading call builds a fresh dialog. If dismiss throws, the exception is logged
		// and the field keeps its old value.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			Log.e("e", "=" + e);
		}
	}

	public static boolean isProgressDialogShowing(){
		// Returns false both when no spinner is tracked and when isShowing() throws, so callers
		// treat any failure as not showing.
		try {
			if (progressDialog != null) {
				return progressDialog.isShowing();
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Shows a message with one optional OK button. imageViewVisibility decides whether back, a tap
	 * outside the window or a tap on the root layout closes the popup; showOkButton only shows or
	 * hides the button. The OK handler tolerates a null listener, which showMessageWithOptions
	 * relies on.
	 */
	public static void showOneButtonPopup(final Activity activity, String title, String message, boolean imageViewVisibility, boolean showOkButton, final View.OnClickListener okButtonListener){
		try {
			// Closes the previous tracked popup before currentDialog is overwritten below; without
			// this step the old popup would stay on screen with no reference left to close it.
			dismissCurrentDialog();
			// An empty title falls back to the alert string. A null title is left as it is,
			// because equalsIgnoreCase(null) returns false.
			if (("").equalsIgnoreCase(title)) {
				title = activity.getResources().getString(R.string.alert);
			}
			// With Theme_Translucent_NoTitleBar the window has no frame, title or opaque
			// background of its own, so the inflated layout draws the whole popup, including its
			// surroundings.
			currentDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			currentDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
			currentDialog.setContentView(R.layout.dialog_custom_one_button);
			final RelativeLayout relative = (RelativeLayout) currentDialog.findViewById(R.id.rv);

			// The ASSL instance is not stored; it is built from the root layout and the numbers
			// 1134 and 720 only for what its constructor does.
			new ASSL(activity, relative, 1134, 720, false);

			// FLAG_DIM_BEHIND darkens whatever lies behind the window by dimAmount, on a scale
			// from 0.0 (no dimming) to 1.0 (black). Both values are set before show(), when the
			// window attributes are applied.
			currentDialog.getWindow().getAttributes().dimAmount = 0.6f;
			currentDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			currentDialog.setCancelable(imageViewVisibility);
			currentDialog.setCanceledOnTouchOutside(imageViewVisibility);

			TextView textHead = (TextView) currentDialog.findViewById(R.id.textHead);
			textHead.setTypeface(Fonts.getTypeface(activity), Typeface.BOLD);
			TextView textMsg = (TextView) currentDialog.findViewById(R.id.textMessage);
			textMsg.setTypeface(Fonts.getTypeface(activity));
			// The scrolling movement method together with a max height lets a long message scroll
			// inside its view instead of pushing the button off the popup. The cap is 800 times
			// ASSL.scaleY(), truncated to int: a factor of 0.75 gives 600 pixels and a factor of
			// 1.5 gives 1200.
			textMsg.setMovementMethod(new ScrollingMovementMethod());
			textMsg.setMaxHeight((int) (800 * ASSL.scaleY()));

			textHead.setText(title);
			textMsg.setText(message);

			textHead.setVisibility(View.GONE);

			Button btnOk = (Button) currentDialog.findViewById(R.id.btnOk);
			btnOk.setTypeface(Fonts.getTypeface(activity));

			if (showOkButton) {
				btnOk.setVisibility(View.VISIBLE);
			} else {
				btnOk.setVisibility(View.GONE);
			}

			// Dismiss runs before the listener. If the listener opens another popup through this
			// class, that popup becomes currentDialog and stays on screen; calling the listener
			// first would make this dismiss close the new popup instead.
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentDialog.dismiss();
					if (okButtonListener != null) {
						okButtonListener.onClick(v);
					}

				}
			});

			// The root-layout tap closes the popup only when it is cancelable; a tap on a child
			// view with its own click handler is consumed by that child and does not reach this
			// one.
			if (imageViewVisibility) {
				relative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						currentDialog.dismiss();
					}
				});
			}

			currentDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows a popup that cannot be cancelled by back or by an outside tap, with a looping frame
	 * animation, an OK button that dismisses and then calls the listener, and a cancel button that
	 * only dismisses. The OK handler calls okButtonListener without a null check, so callers pass
	 * a listener.
	 */
	public static void showAuditGifDialog(final Activity activity, String title, String message, final View.OnClickListener okButtonListener){
		try {
			dismissCurrentDialog();
			if (("").equalsIgnoreCase(title)) {
				title = activity.getResources().getString(R.string.alert);
			}
			currentDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			currentDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
			currentDialog.setContentView(R.layout.dialog_start_audit_gif);
			final RelativeLayout relative = (RelativeLayout) currentDialog.findViewById(R.id.rv);

			new ASSL(activity, relative, 1134, 720, false);

			currentDialog.getWindow().getAttributes().dimAmount = 0.6f;
			currentDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			currentDialog.setCancelable(false);
			currentDialog.setCanceledOnTouchOutside(false);

			TextView textHead = currentDialog.findViewById(R.id.textHead);
			textHead.setTypeface(Fonts.getTypeface(activity), Typeface.BOLD);
			TextView textMsg = (TextView) currentDialog.findViewById(R.id.textMessage);
			textMsg.setTypeface(Fonts.getTypeface(activity));
			final ImageView auditGif = currentDialog.findViewById(R.id.imageViewAuditGif);
			Button buttonCancel = currentDialog.findViewById(R.id.buttonCancelPopup);
			textMsg.setMovementMethod(new ScrollingMovementMethod());
			textMsg.setMaxHeight((int) (800 * ASSL.scaleY()));

			textHead.setText(title);
			textMsg.setText(message);

			textHead.setVisibility(View.GONE);

			// The animation starts in a posted Runnable, so start() runs once the view is
			// attached; an AnimationDrawable started before that can stay on its first frame. The
			// cast inside the Runnable needs auto_loading_frame_anim to be a frame animation, and
			// it runs outside this try block.
			auditGif.setBackgroundResource(R.drawable.auto_loading_frame_anim);

			auditGif.post(new Runnable() {
				@Override
				public void run() {
					AnimationDrawable frameAnimation = (AnimationDrawable) auditGif.getBackground();
					frameAnimation.start();
				}
			});
			final Button btnOk = (Button) currentDialog.findViewById(R.id.btnOk);
			btnOk.setTypeface(Fonts.getTypeface(activity));
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentDialog.dismiss();
					okButtonListener.onClick(v);

				}
			});

			buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    currentDialog.dismiss();
                }
            });

			currentDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows a delivery summary with three totals, a cash line and a confirmation text, plus Submit
	 * and Cancel buttons whose labels always come from resources. Both listeners are called
	 * without a null check. deliveryIdVisibilty shows or hides the id line, and
	 * imageViewVisibility controls closing by back, by an outside tap and by a root tap.
	 */
	public static void showMarkDeliveryReturnDialog(final Activity activity, String deliveryId, String takeCash, final int totalDelivery, final int totalDelivered,
			final int totalReturned, String confMessage, final View.OnClickListener okButtonListener, final View.OnClickListener cancelButtonListener,
			boolean imageViewVisibility, boolean deliveryIdVisibilty) {
		try {
			dismissCurrentDialog();
			currentDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			currentDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
			currentDialog.setContentView(R.layout.dialog_mark_delivery_return);

			final RelativeLayout relative = (RelativeLayout) currentDialog.findViewById(R.id.rv);

			// The last ASSL argument is true here, as in the other multi-button popups, whereas
			// the one-button popups, banners and spinners pass false.
			new ASSL(activity, relative, 1134, 720, true);

			currentDialog.getWindow().getAttributes().dimAmount = 0.6f;
			currentDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			currentDialog.setCancelable(imageViewVisibility);
			currentDialog.setCanceledOnTouchOutside(imageViewVisibility);

			TextView textViewDeliveryId = (TextView) currentDialog.findViewById(R.id.textViewDeliveryId);
			textViewDeliveryId.setTypeface(Fonts.getTypeface(activity));
			TextView textViewTotalDelivery = (TextView) currentDialog.findViewById(R.id.textViewTotalDelivery);
			textViewTotalDelivery.setTypeface(Fonts.getTypeface(activity));
			final TextView textViewTotalDeliveryValue = (TextView) currentDialog.findViewById(R.id.textViewTotalDeliveryValue);
			textViewTotalDeliveryValue.setTypeface(Fonts.getTypeface(activity));
			TextView textViewTotalDelivered = (TextView) currentDialog.findViewById(R.id.textViewTotalDelivered);
			textViewTotalDelivered.setTypeface(Fonts.getTypeface(activity));
			TextView textViewTotalDeliveredValue = (TextView) currentDialog.findViewById(R.id.textViewTotalDeliveredValue);
			textViewTotalDeliveredValue.setTypeface(Fonts.getTypeface(activity));
			TextView textViewTotalReturned = (TextView) currentDialog.findViewById(R.id.textViewTotalReturned);
			textViewTotalReturned.setTypeface(Fonts.getTypeface(activity));
			TextView textViewTotalReturnedValue = (TextView) currentDialog.findViewById(R.id.textViewTotalReturnedValue);
			textViewTotalReturnedValue.setTypeface(Fonts.getTypeface(activity));

			TextView textViewTakeCash = (TextView) currentDialog.findViewById(R.id.textViewTakeCash);
			textViewTakeCash.setTypeface(Fonts.getTypeface(activity), Typeface.BOLD);
			TextView textViewSummaryText = (TextView) currentDialog.findViewById(R.id.textViewSummaryText);
			textViewSummaryText.setTypeface(Fonts.getTypeface(activity));
			TextView textViewTakeConfMessage = (TextView) currentDialog.findViewById(R.id.textViewTakeConfMessage);
			textViewTakeConfMessage.setTypeface(Fonts.getTypeface(activity));

			// Only the cash line gets scrolling and the height cap in this popup, using the same
			// limit of 800 times ASSL.scaleY().
			textViewTakeCash.setMovementMethod(new ScrollingMovementMethod());
			textViewTakeCash.setMaxHeight((int) (800 * ASSL.scaleY()));

			textViewDeliveryId.setText(deliveryId);
			textViewTakeCash.setText(takeCash);
			textViewSummaryText.setText(activity.getResources().getString(R.string.order_summary));
			// String concatenation turns each count into its decimal text, so 12 becomes "12" and
			// -1 becomes "-1". The counts are only displayed here; they are not summed or
			// compared.
			textViewTotalDeliveryValue.setText("" + totalDelivery);
			textViewTotalDeliveredValue.setText("" + totalDelivered);
			textViewTotalReturnedValue.setText("" + totalReturned);
			textViewTakeConfMessage.setText(confMessage);

			if (deliveryIdVisibilty) {
				textViewDeliveryId.setVisibility(View.VISIBLE);
			} else {
				textViewDeliveryId.setVisibility(View.GONE);
			}

			Button btnOk = (Button) currentDialog.findViewById(R.id.btnOk);
			btnOk.setTypeface(Fonts.getTypeface(activity));
			btnOk.setText(activity.getResources().getString(R.string.submit_small));
			Button btnCancel = (Button) currentDialog.findViewById(R.id.btnCancel);
			btnCancel.setTypeface(Fonts.getTypeface(activity));
			btnCancel.setText(activity.getResources().getString(R.string.cancel));

			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentDialog.dismiss();
					okButtonListener.onClick(v);
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentDialog.dismiss();
					cancelButtonListener.onClick(v);
				}
			});

			// An empty click handler makes rl1 clickable, so taps that land on it are consumed
			// there. When rl1 lies inside rv, such taps never reach the rv handler below, and the
			// popup closes only on taps outside rl1.
			currentDialog.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});

			// The root handler calls dismissCurrentDialog, which closes whatever popup is tracked
			// at the time of the tap. While this popup is showing, that popup is this one.
			currentDialog.findViewById(R.id.rv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (imageViewVisibility) {
						dismissCurrentDialog();
					}

				}
			});

			currentDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a delivery confirmation with the delivery id, cash, customer name, address, items and
	 * a message, plus two buttons whose listeners are called without a null check. An empty okText
	 * or cancelText keeps the label from the layout. A null one is still passed to setText and
	 * leaves the button blank.
	 */
	public static void showMarkDeliveryDialog(final Activity activity, String deliveryId, String takeCash, String name, String address, String items, String confMessage,
			String okText, String cancelText, final View.OnClickListener okButtonListener, final View.OnClickListener cancelButtonListener, boolean imageViewVisibility,
			boolean deliveryIdVisibilty) {
		try {
			dismissCurrentDialog();
			currentDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			currentDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
			currentDialog.setContentView(R.layout.dialog_mark_delivery);

			final RelativeLayout relative = (RelativeLayout) currentDialog.findViewById(R.id.rv);

			new ASSL(activity, relative, 1134, 720, true);

			currentDialog.getWindow().getAttributes().dimAmount = 0.6f;
			currentDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			currentDialog.setCancelable(imageViewVisibility);
			currentDialog.setCanceledOnTouchOutside(imageViewVisibility);


			RelativeLayout relativeLayoutNotes = (RelativeLayout) currentDialog.findViewById(R.id.relativeLayoutNotes);
			// Only the exact string -1 hides the notes section. An empty string or " -1" keeps it
			// visible.
			if ("-1".equalsIgnoreCase(items)) {
				relativeLayoutNotes.setVisibility(View.GONE);
			}

			TextView textViewDeliveryId = (TextView) currentDialog.findViewById(R.id.textViewDeliveryId);
			textViewDeliveryId.setTypeface(Fonts.getTypeface(activity));
			TextView textViewTakeCash = (TextView) currentDialog.findViewById(R.id.textViewTakeCash);
			textViewTakeCash.setTypeface(Fonts.getTypeface(activity), Typeface.BOLD);
			TextView textViewName = (TextView) currentDialog.findViewById(R.id.textViewName);
			textViewName.setTypeface(Fonts.getTypeface(activity));
			TextView textViewAddress = (TextView) currentDialog.findViewById(R.id.textViewAddress);
			textViewAddress.setTypeface(Fonts.getTypeface(activity));
			TextView textViewItems = (TextView) currentDialog.findViewById(R.id.textViewItems);
			textViewItems.setTypeface(Fonts.getTypeface(activity));
			// The items list scrolls inside its own view, but unlike the cash line it gets no max
			// height here, so its size comes from the layout.
			textViewItems.setMovementMethod(new ScrollingMovementMethod());
			TextView textViewTakeConfMessage = (TextView) currentDialog.findViewById(R.id.textViewTakeConfMessage);
			textViewTakeConfMessage.setTypeface(Fonts.getTypeface(activity));

			textViewTakeCash.setMovementMethod(new ScrollingMovementMethod());
			textViewTakeCash.setMaxHeight((int) (800 * ASSL.scaleY()));

			textViewDeliveryId.setText(deliveryId);
			textViewTakeCash.setText(takeCash);
			textViewName.setText(name);
			textViewAddress.setText(address);
			textViewItems.setText(items);
			textViewTakeConfMessage.setText(confMessage);

			if (deliveryIdVisibilty) {
				textViewDeliveryId.setVisibility(View.VISIBLE);
			} else {
				textViewDeliveryId.setVisibility(View.GONE);
			}

			Button btnOk = (Button) currentDialog.findViewById(R.id.btnOk);
			btnOk.setTypeface(Fonts.getTypeface(activity));

			if (!("").equalsIgnoreCase(okText)) {
				btnOk.setText(okText);
			}

			Button btnCancel = (Button) currentDialog.findViewById(R.id.btnCancel);
			btnCancel.setTypeface(Fonts.getTypeface(activity));

			if (!("").equalsIgnoreCase(cancelText)) {
				btnCancel.setText(cancelText);
			}

			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentDialog.dismiss();
					okButtonListener.onClick(v);
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentDialog.dismiss();
					cancelButtonListener.onClick(v);
				}
			});

			currentDialog.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});

			currentDialog.findViewById(R.id.rv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (imageViewVisibility) {
						dismissCurrentDialog();
					}

				}
			});

			currentDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a message with OK, neutral and cancel buttons. headVisibility shows or hides the
	 * title, imageViewVisibility controls closing by back, outside tap and root tap, and an empty
	 * label keeps the layout's text. All three listeners are called without a null check.
	 */
	public static void showThreeButtonDialog(final Activity activity, String title, String message, String okText, String neutralText, String cancelText,
			final View.OnClickListener okButtonListener, final View.OnClickListener neutralButtonListener, final View.OnClickListener cancelButtonListener,
			boolean imageViewVisibility, boolean headVisibility) {
		try {
			dismissCurrentDialog();
			currentDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			currentDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
			currentDialog.setContentView(R.layout.dialog_custom_three_buttons);
			final RelativeLayout relative = (RelativeLayout) currentDialog.findViewById(R.id.rv);

			new ASSL(activity, relative, 1134, 720, true);

			currentDialog.getWindow().getAttributes().dimAmount = 0.6f;
			currentDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			currentDialog.setCancelable(imageViewVisibility);
			currentDialog.setCanceledOnTouchOutside(imageViewVisibility);

			TextView textHead = (TextView) currentDialog.findViewById(R.id.textHead);
			textHead.setTypeface(Fonts.getTypeface(activity), Typeface.BOLD);
			TextView textMsg = (TextView) currentDialog.findViewById(R.id.textMessage);
			textMsg.setTypeface(Fonts.getTypeface(activity));
			textMsg.setMovementMethod(new ScrollingMovementMethod());
			textMsg.setMaxHeight((int) (800 * ASSL.scaleY()));

			textHead.setText(title);
			textMsg.setText(message);

			if (headVisibility) {
				textHead.setVisibility(View.VISIBLE);
			} else {
				textHead.setVisibility(View.GONE);
			}

			Button btnOk = (Button) currentDialog.findViewById(R.id.btnOk);
			btnOk.setTypeface(Fonts.getTypeface(activity), Typeface.BOLD);

			if (!("").equalsIgnoreCase(okText)) {
				btnOk.setText(okText);
			}

			Button btnNeutral = (Button) currentDialog.findViewById(R.id.btnNeutral);
			btnNeutral.setTypeface(Fonts.getTypeface(activity));

			if (!("").equalsIgnoreCase(neutralText)) {
				btnNeutral.setText(neutralText);
			}

			Button btnCancel = (Button) currentDialog.findViewById(R.id.btnCancel);
			btnCancel.setTypeface(Fonts.getTypeface(activity));

			if (!("").equalsIgnoreCase(cancelText)) {
				btnCancel.setText(cancelText);
			}

			final Dialog dialog = currentDialog;
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Here the listener runs first, and the dismiss then closes this dialog
					// through a local reference. If the listener opens another dialog through
					// this class, that new dialog stays on screen. The same order holds for the
					// neutral and cancel buttons below.
					okButtonListener.onClick(v);
					dialog.dismiss();
				}
			});

			btnNeutral.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					neutralButtonListener.onClick(v);
					dialog.dismiss();
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelButtonListener.onClick(v);
					dialog.dismiss();
				}
			});

			currentDialog.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});

			// A root tap still closes the popup through the static field, not through the local
			// copy used by the buttons.
			currentDialog.findViewById(R.id.rv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (imageViewVisibility) {
						dismissCurrentDialog();
					}

				}
			});

			currentDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a two-button popup with an optional tour strip. showTour shows tour_layout with
	 * tourText, and its cross icon dismisses the popup and then calls tourButtonListener. The toll
	 * button and toll value from the shared layout are always hidden here, and all three listeners
	 * are called without a null check.
	 */
	public static void showTourDialog(final Activity activity, String title, String message, String okText, String cancelText,
									  final View.OnClickListener okButtonListener,
									  final View.OnClickListener cancelButtonListener,
									  boolean imageViewVisibility, boolean headVisibility, boolean showTour,String tourText,
									  final View.OnClickListener tourButtonListener) {
		try {
			dismissCurrentDialog();
			currentDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			currentDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
			currentDialog.setContentView(R.layout.dialog_custom_two_buttons_tour);
			final RelativeLayout relative = (RelativeLayout) currentDialog.findViewById(R.id.rv);

			new ASSL(activity, relative, 1134, 720, true);

			currentDialog.getWindow().getAttributes().dimAmount = 0.6f;
			currentDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			currentDialog.setCancelable(imageViewVisibility);
			currentDialog.setCanceledOnTouchOutside(imageViewVisibility);

			RelativeLayout tourLayout=(RelativeLayout)currentDialog.findViewById(R.id.tour_layout);
			TextView tourTextView = (TextView) currentDialog.findViewById(R.id.tour_textView);
			tourTextView.setTypeface(Fonts.getTypeface(activity));
			ImageView crossTour = (ImageView) currentDialog.findViewById(R.id.cross_tour);

			TextView textHead = (TextView) currentDialog.findViewById(R.id.textHead);
			textHead.setTypeface(Fonts.getTypeface(activity), Typeface.BOLD);
			TextView textMsg = (TextView) currentDialog.findViewById(R.id.textMessage);
			textMsg.setTypeface(Fonts.getTypeface(activity));
			textMsg.setMovementMethod(new ScrollingMovementMethod());
			textMsg.setMaxHeight((int) (800 * ASSL.scaleY()));

			textHead.setText(title);
			textMsg.setText(message);
			tourTextView.setText(tourText);

			if (headVisibility) {
				textHead.setVisibility(View.VISIBLE);
			} else {
				textHead.setVisibility(View.GONE);
			}

			if (showTour) {
				tourLayout.setVisibility(View.VISIBLE);
			} else {
				tourLayout.setVisibility(View.GONE);
			}

			Button btnOk = (Button) currentDialog.findViewById(R.id.btnOk);
			btnOk.setTypeface(Fonts.getTypeface(activity), Typeface.BOLD);

			if (!("").equalsIgnoreCase(okText)) {
				btnOk.setText(okText);
			}

			Button btnCancel = (Button) currentDialog.findViewById(R.id.btnCancel);
			btnCancel.setTypeface(Fonts.getTypeface(activity));

			if (!("").equalsIgnoreCase(cancelText)) {
				btnCancel.setText(cancelText);
			}
			Button btnEnterToll = (Button) currentDialog.findViewById(R.id.btnEnterToll);
			btnEnterToll.setVisibility(View.GONE);
			TextView tvTollValue = (TextView) currentDialog.findViewById(R.id.tvTollValue);
			tvTollValue.setVisibility(View.GONE);

			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentDialog.dismiss();
					okButtonListener.onClick(v);
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentDialog.dismiss();
					cancelButtonListener.onClick(v);
				}
			});

			crossTour.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentDialog.dismiss();
					tourButtonListener.onClick(v);
				}
			});

			currentDialog.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});

			currentDialog.findViewById(R.id.rv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (imageViewVisibility) {
						dismissCurrentDialog();
					}

				}
			});

			currentDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Most other methods build on this two-button popup. Empty labels keep the layout text,
	 * headVisibility toggles the title, and imageViewVisibility controls closing by back, outside
	 * tap and root tap. Unlike the other multi-button popups, both handlers check for a null
	 * listener, which showInfoDialog relies on for its cancel button.
	 */
	public static void showTwoButtonDialog(final Activity activity, String title, String message, String okText, String cancelText,
			final View.OnClickListener okButtonListener, final View.OnClickListener cancelButtonListener, boolean imageViewVisibility,
			boolean headVisibility) {
		try {
			dismissCurrentDialog();
			currentDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			currentDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
			currentDialog.setContentView(R.layout.dialog_custom_two_buttons);
			final RelativeLayout relative = (RelativeLayout) currentDialog.findViewById(R.id.rv);

			new ASSL(activity, relative, 1134, 720, true);

			currentDialog.getWindow().getAttributes().dimAmount = 0.6f;
			currentDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			currentDialog.setCancelable(imageViewVisibility);
			currentDialog.setCanceledOnTouchOutside(imageViewVisibility);

			TextView textHead = (TextView) currentDialog.findViewById(R.id.textHead);
			textHead.setTypeface(Fonts.getTypeface(activity), Typeface.BOLD);
			TextView textMsg = (TextView) currentDialog.findViewById(R.id.textMessage);
			textMsg.setTypeface(Fonts.getTypeface(activity));
			textMsg.setMovementMethod(new ScrollingMovementMethod());
			textMsg.setMaxHeight((int) (800 * ASSL.scaleY()));

			textHead.setText(title);
			textMsg.setText(message);

			if (headVisibility) {
				textHead.setVisibility(View.VISIBLE);
			} else {
				textHead.setVisibility(View.GONE);
			}

			Button btnOk = (Button) currentDialog.findViewById(R.id.btnOk);
			btnOk.setTypeface(Fonts.getTypeface(activity), Typeface.BOLD);

			if (!("").equalsIgnoreCase(okText)) {
				btnOk.setText(okText);
			}

			Button btnCancel = (Button) currentDialog.findViewById(R.id.btnCancel);
			btnCancel.setTypeface(Fonts.getTypeface(activity));

			if (!("").equalsIgnoreCase(cancelText)) {
				btnCancel.setText(cancelText);
			}

			// As in the one-button popup, dismiss runs first, so a popup that the listener opens
			// through this class is not closed by this tap.
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentDialog.dismiss();
					if (okButtonListener != null) {
						okButtonListener.onClick(v);
					}
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentDialog.dismiss();
					if (cancelButtonListener != null) {
						cancelButtonListener.onClick(v);
					}
				}
			});

			currentDialog.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});

			currentDialog.findViewById(R.id.rv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (imageViewVisibility) {
						dismissCurrentDialog();
					}

				}
			});

			currentDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows an alert that cannot be cancelled, with a drawable chosen by its resource id and an OK
	 * button that dismisses and then calls the listener without a null check. An empty title falls
	 * back to the alert string. The heading is hidden at first, and textViewVisibility then sets
	 * its final visibility just before show().
	 */
	public static void showImageAlertDialog(final Activity activity, String title, String message, int image,
											final View.OnClickListener okButtonListener, boolean textViewVisibility) {
		try {
			dismissCurrentDialog();
			if (("").equalsIgnoreCase(title)) {
				title = activity.getResources().getString(R.string.alert);
			}
			currentDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			currentDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
			currentDialog.setContentView(R.layout.dialog_custom_one_button_image);
			final RelativeLayout relative = (RelativeLayout) currentDialog.findViewById(R.id.rv);

			new ASSL(activity, relative, 1134, 720, false);

			currentDialog.getWindow().getAttributes().dimAmount = 0.6f;
			currentDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			currentDialog.setCancelable(false);
			currentDialog.setCanceledOnTouchOutside(false);

			TextView textHead = (TextView) currentDialog.findViewById(R.id.textHead);
			textHead.setTypeface(Fonts.getTypeface(activity), Typeface.BOLD);
			TextView textMsg = (TextView) currentDialog.findViewById(R.id.textMessage);
			textMsg.setTypeface(Fonts.getTypeface(activity));
			ImageView imageViewAlert = currentDialog.findViewById(R.id.imageViewAlert);
			imageViewAlert.setImageResource(image);
			textMsg.setMovementMethod(new ScrollingMovementMethod());
			textMsg.setMaxHeight((int) (800 * ASSL.scaleY()));

			textHead.setText(title);
			textMsg.setText(message);

			textHead.setVisibility(View.GONE);

			final Button btnOk = (Button) currentDialog.findViewById(R.id.btnOk);
			btnOk.setTypeface(Fonts.getTypeface(activity));
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentDialog.dismiss();
					okButtonListener.onClick(v);

				}
			});

			if (textViewVisibility) {
				textHead.setVisibility(View.VISIBLE);
			} else {
				textHead.setVisibility(View.GONE);
			}

			currentDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reuses the one-button layout for a popup that cannot be cancelled, with an always hidden
	 * heading and an optional tour strip. The tour cross dismisses and calls tourButtonListener,
	 * and OK dismisses and calls okButtonListener, both without a null check.
	 */
	public static void showOneButtonTourDialog(final Activity activity, String title, String message, final View.OnClickListener okButtonListener, final View.OnClickListener tourButtonListener,
			boolean showTour, String tourText) {
		try {
			dismissCurrentDialog();
			if (("").equalsIgnoreCase(title)) {
				title = activity.getResources().getString(R.string.alert);
			}
			currentDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			currentDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
			currentDialog.setContentView(R.layout.dialog_custom_one_button);
			final RelativeLayout relative = (RelativeLayout) currentDialog.findViewById(R.id.rv);

			new ASSL(activity, relative, 1134, 720, false);

			currentDialog.getWindow().getAttributes().dimAmount = 0.6f;
			currentDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			currentDialog.setCancelable(false);
			currentDialog.setCanceledOnTouchOutside(false);

			TextView textHead = (TextView) currentDialog.findViewById(R.id.textHead);
			textHead.setTypeface(Fonts.getTypeface(activity), Typeface.BOLD);
			TextView textMsg = (TextView) currentDialog.findViewById(R.id.textMessage);
			textMsg.setTypeface(Fonts.getTypeface(activity));
			textMsg.setMovementMethod(new ScrollingMovementMethod());
			textMsg.setMaxHeight((int) (800 * ASSL.scaleY()));

			textHead.setText(title);
			textMsg.setText(message);

			textHead.setVisibility(View.GONE);

			// tour_layout is looked up in dialog_custom_one_button, so that layout carries the
			// tour strip; showOneButtonPopup never changes its visibility.
			RelativeLayout tourLayout=(RelativeLayout)currentDialog.findViewById(R.id.tour_layout);
			TextView tourTextView = (TextView) currentDialog.findViewById(R.id.tour_textView);
			tourTextView.setTypeface(Fonts.getTypeface(activity));
			tourTextView.setText(tourText);
			ImageView crossTour = (ImageView) currentDialog.findViewById(R.id.cross_tour);
			if (showTour) {
				tourLayout.setVisibility(View.VISIBLE);
			} else {
				tourLayout.setVisibility(View.GONE);
			}
			crossTour.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentDialog.dismiss();
					tourButtonListener.onClick(v);
				}
			});

			final Button btnOk = (Button) currentDialog.findViewById(R.id.btnOk);
			btnOk.setTypeface(Fonts.getTypeface(activity));
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentDialog.dismiss();
					okButtonListener.onClick(v);

				}
			});

			currentDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A plain message that cannot be cancelled, with the OK button shown and no listener, so
	 * tapping OK only closes it.
	 */
	public static void showMessage(Activity activity, String title, String message) {
		showMessageWithOptions(activity, title, message, false, true);
	}

	public static void alertPopup(Activity activity, String title, String message) {
		showMessage(activity, title, message);
	}

	/**
	 * Goes to the tour variant with the tour strip hidden, so only the OK button calls listener.
	 */
	public static void alertPopupWithListener(Activity activity, String title, String message, View.OnClickListener listener) {
		showMessageWithListener(activity, title, message, listener);
	}

	public static void showLoading(Activity activity, String message) {
		showLoadingDialog(activity, message);
	}

	/**
	 * Both names close only the tracked spinner. A dialog from createLoadingDialog with cancelable
	 * true is untracked, and neither name closes it.
	 */
	public static void dismissLoading() {
		dismissProgressDialog();
	}

	public static void dismissLoadingDialog() {
		dismissProgressDialog();
	}

	/**
	 * The last flag is passed on as showOkButton. Passing false hides the only button, so the
	 * popup then closes by back, outside tap or root tap only when imageViewVisibility is true;
	 * otherwise only dismissCurrentDialog or a later popup closes it.
	 */
	public static void showMessageWithOptions(Activity activity, String title, String message, boolean imageViewVisibility, boolean openActivityIfFinishing) {
		showOneButtonPopup(activity, title, message, imageViewVisibility, openActivityIfFinishing, null);
	}



	/**
	 * Opens a cancelable two-button popup with no visible title and the layout's default labels.
	 * OK calls listener; cancel only closes the popup, because its listener is null and the
	 * handler skips it.
	 */
	public static void showInfoDialog(Activity activity, String message, View.OnClickListener listener){
		showTwoButtonDialog(activity, "", message, "", "", listener, null, true, false);
	}

	/**
	 * The same listener is passed for OK and for the tour cross, but the tour strip is hidden, so
	 * in effect only OK calls it.
	 */
	public static void showMessageWithListener(Activity activity, String title, String message, final View.OnClickListener listener){

		showOneButtonTourDialog(activity, title,message, listener, listener, false, "");
	}

	/**
	 * The banner closes itself after 5000 ms. The color ids of 0 fail the greater-than-zero
	 * checks, so the layout's own colors are kept.
	 */
	public static void showBanner(Activity activity, String message){
		showBannerDialog(activity, message, null, 5000, 0, 0);
	}

	/**
	 * Shows a cancelable banner, tracked as currentDialog, that closes when tapped (then calls
	 * listener if one is given) or after delay milliseconds. textColorRes and bgColorRes are color
	 * resource ids, and only positive ones are applied.
	 */
	public static void showBannerDialog(Activity activity, String message, final View.OnClickListener listener, final long delay,
										int textColorRes, int bgColorRes){
		try {

			dismissCurrentDialog();
			currentDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			currentDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
			currentDialog.setContentView(R.layout.dialog_banner);
			LinearLayout relative = (LinearLayout) currentDialog.findViewById(R.id.rv);

			new ASSL(activity, relative, 1134, 720, false);
			// No dim flag is set here, so the screen behind the banner keeps its full brightness.
			currentDialog.setCancelable(true);
			currentDialog.setCanceledOnTouchOutside(true);

			TextView textViewBanner = currentDialog.findViewById(R.id.textViewBanner);
			textViewBanner.setTypeface(Fonts.getTypeface(activity));
			textViewBanner.setText(message);
			if(textColorRes > 0){
				textViewBanner.setTextColor(ContextCompat.getColor(activity, textColorRes));
			}
			if(bgColorRes > 0){
				textViewBanner.setBackgroundColor(ContextCompat.getColor(activity, bgColorRes));
			}

			// The tap handler reads currentDialog at tap time; while the banner is showing, that
			// dialog is the banner itself.
			relative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					currentDialog.dismiss();
					if(listener != null){
						listener.onClick(view);
					}
				}
			});
			currentDialog.show();
			// After the delay this closes only this banner, even if another dialog from this
			// class has since replaced it in currentDialog.
			// new Handler() binds to the calling thread's Looper, so a thread without one throws
			// here after the banner is already showing.
			final Dialog banner = currentDialog;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (banner.isShowing()) {
							banner.dismiss();
						}
					} catch (Exception e) {
					}
				}
			}, delay);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A self-closing banner with a custom delay in milliseconds, no tap listener, and no tracking
	 * in currentDialog.
	 */
	public static void showBannerWithDelay(Activity activity, String message, long delay){
		showDismissableBanner(activity, message, null, delay);
	}

	/**
	 * Uses the same banner layout as showBannerDialog but keeps the banner only in a local
	 * variable. The tracked popup is closed first, yet the banner is never stored in
	 * currentDialog, so dismissCurrentDialog and later popups leave it on screen until it is
	 * tapped, cancelled or its delay runs out.
	 */
	public static void showDismissableBanner(Activity activity, String message, final View.OnClickListener listener, final long delay){
		try {

			dismissCurrentDialog();
			final Dialog banner = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			banner.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
			banner.setContentView(R.layout.dialog_banner);
			LinearLayout relative = (LinearLayout) banner.findViewById(R.id.rv);

			new ASSL(activity, relative, 1134, 720, false);
			banner.setCancelable(true);
			banner.setCanceledOnTouchOutside(true);

			TextView textViewBanner = banner.findViewById(R.id.textViewBanner);
			textViewBanner.setTypeface(Fonts.getTypeface(activity));
			textViewBanner.setText(message);

			relative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					banner.dismiss();
					if(listener != null){
						listener.onClick(view);
					}
				}
			});
			banner.show();
			// The tap handler and this timed close both act on the local banner, so after an
			// earlier tap the isShowing() check skips the second dismiss.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (banner != null && banner.isShowing()) {
							banner.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, delay);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the shown spinner, or null if building fails. When cancelable is true the dialog is
	 * not tracked, and the caller must keep the returned dialog and dismiss it. Both kinds are
	 * later set non-cancelable, so back does not close either one.
	 */
	public static Dialog createLoadingDialog(Context context, String message, boolean cancelable) {
		try {
			ProgressDialog dialog;
			// Only the non-cancelable dialog replaces the shared progress dialog
			if (cancelable) {
				dialog = new ProgressDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
			}
			else{
				dismissProgressDialog();
				dialog = new ProgressDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
				progressDialog = dialog;
			}
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
			// setContentView runs after show() because ProgressDialog builds its standard layout
			// when it is first shown; setting the content afterwards replaces that layout with
			// dialog_loading instead of being overwritten by it.
			dialog.show();
			dialog.getWindow().getAttributes().dimAmount = 0.6f;
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_loading);

			RelativeLayout relative = (RelativeLayout) dialog.findViewById(R.id.rv);

			// The cast needs context to be an Activity. Any other Context throws
			// ClassCastException, which is caught and turns into a null return while the spinner
			// already shown stays open.
			new ASSL((Activity) context, relative, 1134, 720, false);

			TextView textView1 = (TextView) dialog.findViewById(R.id.textView1);
			textView1.setTypeface(Fonts.getTypeface(context));

			textView1.setText(message);
			return dialog;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Replaces the tracked spinner with a new one that shows message. A showing spinner is
	 * dismissed first; a tracked one that is not showing is just overwritten. The same
	 * show-then-setContentView order and Activity cast apply as in createLoadingDialog.
	 */
	public static void showLoadingDialog(Context context, String message) {
		try {
			if (isProgressDialogShowing()) {
				dismissProgressDialog();
			}
			progressDialog = new ProgressDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
			progressDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
			progressDialog.show();
			progressDialog.getWindow().getAttributes().dimAmount = 0.6f;
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			progressDialog.setCancelable(false);
			progressDialog.setContentView(R.layout.dialog_loading);

			RelativeLayout relative = (RelativeLayout) progressDialog.findViewById(R.id.rv);

			new ASSL((Activity) context, relative, 1134, 720, false);

			TextView textView1 = progressDialog.findViewById(R.id.textView1);
			textView1.setTypeface(Fonts.getTypeface(context));

			textView1.setText(message);

		} catch (Exception e) {
			e.printStackTrace();
			// On failure, a spinner that already reached show() is closed and cleared, so a
			// half-built spinner does not stay over the screen with no way to close it.
			if (isProgressDialogShowing())
				dismissProgressDialog();
		}
	}

	/**
	 * Kept apart from currentDialog: dismissCurrentDialog and the popup methods never close it,
	 * and only the next showGooglePayErrorDialog call replaces it.
	 */
	public static AlertDialog serviceErrorDialog;

	/**
	 * Shows a standard alert about Google Play services that back cannot close. OK opens the store
	 * page for the com.google.android.gms package through a market URI; Cancel closes the alert
	 * and finishes the calling Activity. Any instance still showing is closed first, so two never
	 * stack.
	 */
	public static void showGooglePayErrorDialog(final Activity activity) {
		try {
			if (serviceErrorDialog != null && serviceErrorDialog.isShowing()) {
				serviceErrorDialog.dismiss();
			}

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getResources().getString(R.string.google_pay_service_error));
            builder.setCancelable(false);
            builder.setMessage(activity.getResources().getString(R.string.google_pay_service_error_message));
            builder.setPositiveButton(activity.getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Starting the intent throws ActivityNotFoundException when no
                            // installed app handles the market URI. The exception is caught, so
                            // the OK tap then only closes the alert.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=com.google.android.gms"));
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
			builder.setNegativeButton(activity.getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							activity.finish();
						}
					});
            serviceErrorDialog = builder.create();
                serviceErrorDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Shows an earnings popup with a title, a message, an optional earnings line and a second line
	 * formatted with the app name. imageViewVisibility controls closing by back and by an outside
	 * tap, and showOkButton toggles the OK button, which only dismisses. No root-tap handler is
	 * set here.
	 */
	public static void showAverageSalaryDialog(Activity activity, String title, String earnings, String message, boolean imageViewVisibility, boolean showOkButton) {
		try {
			dismissCurrentDialog();
			currentDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			currentDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
			currentDialog.setContentView(R.layout.dialog_show_average_sallary);
			RelativeLayout relative = (RelativeLayout) currentDialog.findViewById(R.id.rv);

			new ASSL(activity, relative, 1134, 720, false);

			currentDialog.getWindow().getAttributes().dimAmount = 0.6f;
			currentDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			currentDialog.setCancelable(imageViewVisibility);
			currentDialog.setCanceledOnTouchOutside(imageViewVisibility);

			CardView cardView  = (CardView) currentDialog.findViewById(R.id.card1);

			TextView textHead = (TextView) currentDialog.findViewById(R.id.textHead);
			textHead.setTypeface(Fonts.getTypeface(activity));
			TextView textMsg = (TextView) currentDialog.findViewById(R.id.textMessage);
			textMsg.setTypeface(Fonts.getTypeface(activity));
			TextView textMsgEarnings = (TextView) currentDialog.findViewById(R.id.textMessageEarnings);
			textMsgEarnings.setTypeface(Fonts.getTypeface(activity), Typeface.BOLD);
			TextView textMsg2 = (TextView) currentDialog.findViewById(R.id.textMessage2);
			textMsg2.setTypeface(Fonts.getTypeface(activity));
			textMsg2.setText(activity.getString(R.string.keep_jugnoo_on, activity.getString(R.string.appname)));
			textMsg.setMovementMethod(new ScrollingMovementMethod());
			textMsg.setMaxHeight((int) (800 * ASSL.scaleY()));

			textHead.setText(title);
			textMsg.setText(message);
			// Empty earnings hides the line. Otherwise, for earnings "500" the text is the rupee
			// string, a space, 500, a slash and the day string. A null earnings is not equal to
			// the empty string, so it is shown as the text null.
			if("".equalsIgnoreCase(earnings)) {
				textMsgEarnings.setVisibility(View.GONE);
			} else {
				textMsgEarnings.setVisibility(View.VISIBLE);
				textMsgEarnings.setText(activity.getResources().getString(R.string.rupee)+" "+earnings+"/"+activity.getResources().getString(R.string.day));
			}

			Button btnOk = (Button) currentDialog.findViewById(R.id.btnOk);
			btnOk.setTypeface(Fonts.getTypeface(activity));

			if (showOkButton) {
				btnOk.setVisibility(View.VISIBLE);
			} else {
				btnOk.setVisibility(View.GONE);
			}

			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentDialog.dismiss();
				}
			});
			currentDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void dismissCurrentDialog(){
		// Closes the tracked popup only if it is showing and leaves the field set. Any exception
		// from dismiss is ignored, so callers can use this method at any time.
		try {
			if(currentDialog!=null && currentDialog.isShowing()){
				currentDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}



}
