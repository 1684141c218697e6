/*
 * Supplies the review dialog's contact destination. Each read of screenOnContactTap builds a new
 * contact view model and fragment that share this store.
 */
package jp.co.lanlenix.drill.viewmodel

import jp.co.lanlenix.drill.screen.ContactFragment
import jp.co.lanlenix.drill.screen.ReviewDialogViewModel
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultReviewDialogViewModel(
  private val store: ApplicationStore
) : ReviewDialogViewModel {

  override val screenOnContactTap: ContactFragment get() {
    val viewModelNext = DefaultContactViewModel(this.store)

    return ContactFragment(viewModelNext)
  }

}
