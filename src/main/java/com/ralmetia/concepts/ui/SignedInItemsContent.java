/*
 * Renders one row of the signed-in orders lazy list for the item at a given index. The boxed
 * four-argument invoke unboxes its arguments and forwards them to the typed invoke. That method
 * works out whether the scope and index changed, and lets the composer skip the row when neither
 * did. Otherwise it reads the order at that index and draws it with AccountKt.OrderRow.
 */
package com.ralmetia.concepts.ui;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.ralmetia.concepts.data.OrderCard;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/** Item content of the signed-in orders list: renders one order row for the item at the given index. */
public final class SignedInItemsContent implements Function4 {
    /**
     * Every composition reads the order from this list, so each index passed in must be within its
     * bounds.
     */
    final List<OrderCard> items;

    public SignedInItemsContent(List<OrderCard> items) {
        this.items = items;
    }

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        // A null or non-Number index or changed argument fails here, before any composition work.
        invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma");
        int dirty;
        // When the caller left bits 1–2 (mask 6) unset, the composer is asked about scope and the
        // result is stored as 4 (changed) or 2 (same).
        if ((changed & 6) == 0) {
            dirty = (composer.changed(scope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // Index gets the same treatment in mask 0x30: 32 if changed, 16 if not.
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // The mask 0x93 equals 146 only for scope same (2), index same (16), bit 128 set and bit 1
        // clear. For example, dirty 0x92 allows a skip, while 0xA2 (index changed) gives 130 and
        // runs.
        if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(802480018, dirty, -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)");
            }
            OrderCard order = items.get(index);
            composer.startReplaceGroup(-1939062436);
            ComposerKt.sourceInformation(composer, "CN(order)*281@9938L15:Account.kt#8hq5ph");
            AccountKt.OrderRow(order, composer, OrderCard.$stable);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return;
        }
        // A skipped call keeps the row already composed for this slot.
        composer.skipToGroupEnd();
    }
}
