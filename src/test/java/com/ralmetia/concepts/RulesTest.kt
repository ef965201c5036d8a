package com.ralmetia.concepts

import com.ralmetia.concepts.data.Category
import com.ralmetia.concepts.data.Item
import com.ralmetia.concepts.data.Spec
import com.ralmetia.concepts.data.categories
import com.ralmetia.concepts.data.ints
import com.ralmetia.concepts.data.items
import com.ralmetia.concepts.data.specs
import com.ralmetia.concepts.data.strings
import com.ralmetia.concepts.ui.NumberFmt
import com.ralmetia.concepts.ui.dateLabel
import com.ralmetia.concepts.ui.naira
import com.ralmetia.concepts.ui.stateLabel
import java.time.OffsetDateTime
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules the screens rest on: the JSON readers and the labels. */
class RulesTest {
    @Test
    fun readersSkipNonObjectsAndBlanks() {
        val items = JSONArray("""[7, {"slug": "a", "image": " ", "opens_at": "", "price_ngn": 5}]""").items()
        assertEquals(1, items.size)
        assertNull(items[0].image)
        assertNull(items[0].opensAt)
        assertEquals("open", items[0].saleState)
        assertEquals(listOf("x"), JSONArray("""["x", " ", ""]""").strings())
        assertEquals(listOf(Spec("", "1 kg")), JSONArray("""["no", {"value": "1 kg"}]""").specs())
        assertEquals(emptyList<Item>(), null.items())
    }

    @Test
    fun categoriesNeedASlugAndFallBackToIt() {
        val read = JSONArray("""[{"name": "Nameless"}, {"slug": "phones"}, {"slug": "bedding", "name": "Bedding"}]""").categories()
        assertEquals(listOf(Category("phones", "phones"), Category("bedding", "Bedding")), read)
    }

    @Test
    fun intsKeepTheirPositions() {
        assertEquals(listOf(3, 0, 6), JSONArray("""[3, "x", 6]""").ints())
    }

    @Test
    fun moneyAndCountsAreGroupedTheUsWay() {
        assertEquals("₦1,234,567", naira(1_234_567))
        assertEquals("₦-500", naira(-500))
        assertEquals("12,345", NumberFmt.group(12_345))
    }

    @Test
    fun datesShowTheYearOnlyWhenItDiffers() {
        val thisYear = OffsetDateTime.now().withMonth(3).withDayOfMonth(5)
        assertEquals("5 Mar", dateLabel(thisYear.toString()))
        assertEquals("5 Mar 2020", dateLabel("2020-03-05T10:00:00+01:00"))
        assertNull(dateLabel("2020-03-05"))
        assertNull(dateLabel(" "))
        assertNull(dateLabel(null))
    }

    @Test
    fun statesReadOpenScheduledOrClosed() {
        fun item(state: String, opens: String?) = Item("1", "s", "n", "t", "c", 1, 0, 1, null, "b", state, opens, null)
        assertEquals("Open now", stateLabel(item("open", null)))
        assertEquals("Opens 5 Mar 2020", stateLabel(item("scheduled", "2020-03-05T10:00:00+01:00")))
        assertEquals("Scheduled", stateLabel(item("scheduled", "soon")))
        assertEquals("Closed", stateLabel(item("sold_out", null)))
    }
}
