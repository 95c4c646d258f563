/*
 * Listens to a card-number format watcher and, after each formatting pass, strips the mask and
 * reports the suggested card type to the callback.
 */
package app.payment.card

import money.rbk.domain.entity.CreditCardType
import ru.tinkoff.decoro.FormattedTextChangeListener
import ru.tinkoff.decoro.watchers.FormatWatcher
import util.Validators

class CardFormatListener(
    private val cardTypeCallback: (CreditCardType?) -> Unit
) : FormattedTextChangeListener {

    override fun beforeFormatting(oldText: String?, newText: String?): Boolean {
        return false
    }

    override fun onTextFormatted(
        watcher: FormatWatcher?,
        newFormattedText: String
    ) {
        // Null when no type is suggested.
        cardTypeCallback(CreditCardType.suggestCardType(Validators.unmask(newFormattedText)))
    }
}
