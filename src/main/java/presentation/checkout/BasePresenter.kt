/*
 * Keeps the current view reference and calls the overridable hooks after it is set on attach and
 * after it is cleared on detach.
 */
package presentation.checkout

import navigation.Navigator

abstract class BasePresenter<View : CheckoutView>(val navigator: Navigator) {

  var view: View? = null

  open fun onViewAttached(view: View) {

  }

  open fun onViewDetached() {

  }

  fun attachView(view: View) {
    this.view = view
    onViewAttached(view)
  }

  fun detachView() {
    this.view = null
    onViewDetached()
  }
}
