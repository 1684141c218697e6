/*
 * Serves tutorial pages and marks the tutorial as finished. detailScreen makes a new content
 * fragment for each requested position, and finish records completion through the use case before
 * logging to standard output.
 */
package jp.co.lanlenix.drill.viewmodel

import androidx.fragment.app.Fragment

import jp.co.lanlenix.drill.screen.TutorialContentFragment
import jp.co.lanlenix.drill.screen.TutorialViewModel
import jp.co.lanlenix.drill.store.ApplicationStore
import jp.co.lanlenix.drill.usecase.SetTutorialFinishedUseCase

class DefaultTutorialViewModel(
  private val store: ApplicationStore,
  private val setTutorialFinishedUseCase: SetTutorialFinishedUseCase
) : TutorialViewModel {

  override fun detailScreen(position: Int): Fragment {
      return TutorialContentFragment(position)
  }

  override fun finish() {
    this.setTutorialFinishedUseCase.run()
    println("tutorial finished")
  }

}
