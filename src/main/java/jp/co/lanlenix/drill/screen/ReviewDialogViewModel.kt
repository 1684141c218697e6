/*
 * Supplies the screen the review dialog opens when Contact is tapped.
 */
package jp.co.lanlenix.drill.screen

interface ReviewDialogViewModel {
    val screenOnContactTap: ContactFragment
}
