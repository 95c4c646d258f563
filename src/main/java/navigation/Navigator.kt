/*
 * Handles screen changes for one FragmentActivity. Every screen goes through replaceFragment,
 * which swaps the fragment in containerId and adds a back-stack entry named after the fragment's
 * class. The message helpers pack text and flags into the arguments of a MessageFragment, and an
 * integer "state" tells it which message layout to use. Confirm dialogs send their button and
 * cancel events to actions the caller supplies.
 */
package navigation

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.util.SparseArray
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import message.MessageFragment
import money.rbk.R
import home.HomeFragment

class Navigator(val activity: FragmentActivity, @IdRes val containerId: Int) {

  fun showMessage(
      @StringRes messageRes: Int,
      repeatAction: Boolean = false,
      useAnotherCard: Boolean = false,
      allPaymentMethods: Boolean = false
  ) {
    // The string is resolved here, so the fragment receives text rather than a resource id; the
    // three flags go into the arguments unchanged.
    val message = activity.getString(messageRes)
    replaceFragment(
        MessageFragment().apply {
          arguments = Bundle().apply {
            putInt("state", 1)
            putString("message", message)
            putBoolean("repeat_action", repeatAction)
            putBoolean("use_another_card", useAnotherCard)
            putBoolean("all_payment_methods", allPaymentMethods)
          }
        }
    )
  }

  fun showTitledMessage(@StringRes titleRes: Int, @StringRes messageRes: Int) {
    val message = activity.getString(messageRes)
    val title = activity.getString(titleRes)
    // Passing popAll as true clears the whole back stack first, so the titled message becomes the
    // only entry.
    replaceFragment(
        MessageFragment().apply {
          arguments = Bundle().apply {
            putInt("state", 2)
            putString("title", title)
            putString("message", message)
          }
        }, true
    )
  }

  /**
   * The pop requests are queued before the commit, so they run first and the new entry lands on
   * the trimmed stack. popByName removes the earlier entry for the same fragment class and
   * everything above it, so that screen is not stacked twice.
   */
  fun replaceFragment(fragment: Fragment, popAll: Boolean = false, popByName: Boolean = false) {
    val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
    if (popAll) {
      activity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
    if (popByName) {
      activity.supportFragmentManager.popBackStack(
          fragment.javaClass.name,
          FragmentManager.POP_BACK_STACK_INCLUSIVE
      )
    }
    // commitAllowingStateLoss lets this run even after the activity has saved its state, but then
    // the change is not kept if that state is restored.
    fragmentTransaction.replace(containerId, fragment, fragment.javaClass.name)
        .addToBackStack(fragment.javaClass.name)
        .commitAllowingStateLoss()
  }

  fun showConfirmDialog(
      @StringRes titleRes: Int,
      @StringRes messageRes: Int,
      positiveButtonPair: Pair<Int, () -> Unit>?,
      negativeButtonPair: Pair<Int, () -> Unit>?
  ): AlertDialog {
    // Cancelling by back press or outside tap also runs the negative action, so it behaves like
    // the negative button; with a null negative pair, cancelling does nothing.
    val builder = AlertDialog.Builder(activity)
        .setTitle(titleRes)
        .setOnCancelListener { onDialogCancelled(negativeButtonPair, it) }
        .setMessage(messageRes)
    if (positiveButtonPair != null) {
      builder.setPositiveButton(
          positiveButtonPair.first,
          { dialog, which -> onPositiveClicked(positiveButtonPair, dialog, which) })
    }
    if (negativeButtonPair != null) {
      builder.setNegativeButton(
          negativeButtonPair.first,
          { dialog, which -> onNegativeClicked(negativeButtonPair, dialog, which) })
    }
    // The shown dialog is returned so the caller can dismiss it later.
    return builder.show()
  }

  private fun onDialogCancelled(negativeButtonPair: Pair<Int, () -> Unit>?, dialog: DialogInterface) {
    negativeButtonPair?.second?.invoke()
  }

  private fun onPositiveClicked(pair: Pair<Int, () -> Unit>, dialogInterface: DialogInterface, which: Int) {
    pair.second.invoke()
  }

  private fun onNegativeClicked(pair: Pair<Int, () -> Unit>, dialogInterface: DialogInterface, which: Int) {
    pair.second.invoke()
  }

  fun finishWithCancel() {
    activity.setResult(Activity.RESULT_CANCELED)
    activity.finish()
  }

  /**
   * Returns true only when nothing sits in R.id.container, in which case HomeFragment has been
   * shown.
   */
  fun navigateHomeIfEmpty(): Boolean {
    val currentFragment = activity.supportFragmentManager.findFragmentById(R.id.container)
    val isEmpty = currentFragment == null
    if (isEmpty) {
      replaceFragment(HomeFragment())
    }
    return isEmpty
  }

  companion object {
    @JvmField
    val requestFragmentTags = SparseArray<String>()
  }
}
