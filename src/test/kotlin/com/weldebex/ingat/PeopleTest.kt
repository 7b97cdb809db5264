/*
 * Drives the People tab through Compose test actions and checks each result in two places: on
 * screen, and in the stub server's copy of account acc_rina, read through app.server.edit. The
 * person and group helpers look records up by exact name, so a test can assert what a save wrote;
 * the person helper skips deleted rows and the group helper does not. Every test starts from the
 * tabs via openPeople, then works the list, the search box, an editor or a group screen. Waits on
 * a title or button vanishing mark an editor as closed before the server copy is read. The
 * contacts test first installs PhoneContacts as the device's contacts provider.
 */
package com.weldebex.ingat

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.weldebex.ingat.harness.IngatApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 8: the People tab, the person editor, contacts import and groups on Rina's phone. */
@RunWith(RobolectricTestRunner::class)
class PeopleTest {
    /**
     * A JUnit rule, so each test gets a fresh app; with its default arguments the app is already
     * running when a test body starts, which is why the tests tap tabs at once.
     */
    @get:Rule val app = IngatApp()
    /**
     * A getter, so each use reads app.compose at that moment rather than a value fixed when the
     * class is built.
     */
    private val c get() = app.compose

    /**
     * Reads inside server.edit so the look-up sees the stub server's current state; rows with
     * deletedAt set are skipped, so a removed person yields null, and with two live people of one
     * name the first in list order wins.
     */
    private fun person(name: String) = app.server.edit { account("acc_rina").people.firstOrNull { it.name == name && it.deletedAt == null } }
    /**
     * Unlike person, this keeps deleted groups, which lets the group test read deletedAt after a
     * delete.
     */
    private fun group(name: String) = app.server.edit { account("acc_rina").groups.firstOrNull { it.name == name } }

    /** Waits until [text] shows, or with [shown] false, until it has gone. */
    private fun waitFor(text: String, shown: Boolean = true) =
        app.waitUntil { c.onAllNodesWithText(text, ignoreCase = true).fetchSemanticsNodes().isNotEmpty() == shown }

    /** Opens the People tab and, with [add], that entry of its add menu. */
    private fun openPeople(add: String? = null) {
        // Matching a click action as well as the text picks the tappable tab rather than other
        // text reading People.
        c.onNode(hasText("People") and hasClickAction()).performClick()
        // With no add entry the tab is left open on its list.
        if (add == null) return
        c.onNodeWithContentDescription("Add").performClick()
        c.onNodeWithText(add).performClick()
    }

    @Test fun peopleAndGroupsAreListedSearchNarrowsThemAndTheOwnerRowOpensTheOwner() {
        openPeople()
        // Index 0 takes the first node reading You, which the test expects to open the owner
        // screen.
        c.onAllNodesWithText("You")[0].performClick()
        c.onNodeWithText("Your own number is set on the server", substring = true).assertExists()
        c.onNodeWithContentDescription("Back").performClick()

        // performScrollToNode fails when no child matches, so this proves all four seeded names
        // are in the list.
        for (name in listOf("Ahmad Yusuf", "Budi Santoso", "Sari Lestari", "Tono Hartono")) c.onNode(hasScrollAction()).performScrollToNode(hasText(name))
        c.onNode(hasSetTextAction()).performTextInput("pak budi")   // Budi's other name
        c.onNodeWithText("Budi Santoso").assertExists()
        c.onNodeWithText("Sari Lestari").assertDoesNotExist()
        // The count line agrees with the one row left after matching the other name.
        c.onNodeWithText("1 match").assertExists()
        // The query is punctuated differently from the stored +62 number, so the match must come
        // from comparing digits; replacement swaps the earlier query out rather than appending to
        // it.
        c.onNode(hasSetTextAction()).performTextReplacement("(812) 0000 0003")   // Sari's digits
        c.onNodeWithText("Sari Lestari").assertExists()
        c.onNodeWithText("Budi Santoso").assertDoesNotExist()

        // The search text carries over into the Groups tab, and 2 people is the group's member
        // count.
        c.onNodeWithText("Groups").performClick()   // a member matches, so her group stays
        c.onNodeWithText("Family").assertExists()
        c.onNodeWithText("2 people").assertExists()
        // A query matching no member hides the group.
        c.onNode(hasSetTextAction()).performTextReplacement("Nobody")
        c.onNodeWithText("Family").assertDoesNotExist()
    }

    @Test fun aPersonIsAddedWithANormalisedNumberEditedAskedAgainAndRemoved() {
        openPeople(add = "Add person manually")
        c.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Wulan")
        // Worked example: 0812-3456 7890 keeps the digits 081234567890, the leading 0 gives way to
        // the country code 62, and the stored number becomes +6281234567890, as asserted below.
        c.onNode(hasSetTextAction() and hasText("WhatsApp number")).performTextInput("0812-3456 7890")
        c.onNodeWithText("Add person").performClick()
        waitFor("New person", shown = false)
        assertEquals("+6281234567890", person("Wulan")?.waNumber)

        c.onNode(hasSetTextAction()).performTextInput("Wulan")
        // The search field also holds Wulan, so the node without a text action is the list row.
        c.onNode(hasText("Wulan") and !hasSetTextAction()).performClick()
        c.onNode(hasSetTextAction() and hasText("Name")).performTextReplacement("Wulan Sari")
        c.onNodeWithText("Save changes").performClick()
        waitFor("Remove this person", shown = false)   // the editor has closed
        // Renaming keeps the number that was stored when the person was added.
        assertEquals("+6281234567890", person("Wulan Sari")?.waNumber)

        c.onNode(hasSetTextAction()).performTextInput("Ahmad")
        c.onNodeWithText("Ahmad Yusuf").performClick()
        // The button sits below the first screen of the editor, hence the scroll before the click.
        c.onNodeWithText("Ask again").performScrollTo().performClick()
        waitFor("Invitation sent again.")
        c.onNodeWithContentDescription("Back").performClick()

        c.onNode(hasSetTextAction()).performTextInput("Wulan")
        c.onNodeWithText("Wulan Sari").performClick()
        c.onNodeWithText("Remove this person").performScrollTo().performClick()
        waitFor("Remove this person", shown = false)
        // person() skips deleted rows, so null here holds whether the server drops the row or sets
        // its deletedAt.
        assertEquals(null, person("Wulan Sari"))
    }

    @Test fun aPendingPersonIsAcceptedAndGetsALanguageAndMissedOnesToldAndAClearedEmailIsSaved() {
        openPeople()
        c.onNode(hasSetTextAction()).performTextInput("Ahmad")
        c.onNodeWithText("Ahmad Yusuf").performClick()
        // This seeded person starts pending; the status is checked straight after Accept, while
        // the editor is still open.
        c.onNodeWithText("Accept").performScrollTo().performClick()
        waitFor("Now active.")
        assertEquals("ACTIVE", person("Ahmad Yusuf")?.status)
        c.onNodeWithText("EN").performClick()
        c.onNodeWithText("Advanced").performScrollTo().performClick()
        // Index 1 is the second toggleable node once Advanced is open, so the order of switches on
        // that screen decides which setting is flipped.
        c.onAllNodes(isToggleable())[1].performScrollTo().performClick()   // Tell me when they miss one
        c.onNodeWithText("Save changes").performClick()
        waitFor("Remove this person", shown = false)   // the editor has closed
        // Language and the escalation flag are compared as one pair, so both parts of the save are
        // checked in one read.
        assertEquals("EN" to true, person("Ahmad Yusuf")?.let { it.language to it.escalateToOwner })

        // Replacement, since the search box still holds the previous query.
        c.onNode(hasSetTextAction()).performTextReplacement("Sari")
        c.onNodeWithText("Sari Lestari").performClick()
        c.onNodeWithText("Advanced").performScrollTo().performClick()
        // The email field is found by its current value; clearing it must store null, not an empty
        // string, for the assertion below.
        c.onNode(hasSetTextAction() and hasText("sari@example.com")).performTextClearance()
        c.onNodeWithText("Save changes").performClick()
        waitFor("Remove this person", shown = false)
        assertEquals(null, person("Sari Lestari")?.email)
    }

    @Test fun anEmptyNameOrABadNumberShowsTheProblemAndSavesNothing() {
        // Counts every person on the account, deleted ones included, so any added row would change
        // the number.
        val before = app.server.edit { account("acc_rina").people.size }
        openPeople(add = "Add person manually")
        // Typing a number before any name makes the missing name the error shown.
        c.onNode(hasSetTextAction() and hasText("WhatsApp number")).performTextInput("0812 3456 7890")
        c.onNodeWithText("Give this person a name.").assertExists()
        c.onNodeWithText("Add person").assertIsNotEnabled()
        c.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Wulan")
        // Letters in the number make it invalid even though a name is now given.
        c.onNode(hasSetTextAction() and hasText("WhatsApp number")).performTextReplacement("0812 34ab")
        c.onNodeWithText("Enter a WhatsApp number, for example 0812 3456 7890.").assertExists()
        // Clicking the disabled button must do nothing; waitForIdle lets any work it might have
        // started finish before the count is compared.
        c.onNodeWithText("Add person").assertIsNotEnabled().performClick()
        c.waitForIdle()
        assertEquals(before, app.server.edit { account("acc_rina").people.size })
    }

    /** The phone's contact provider: the rows it holds, in the columns asked for (name, number). */
    class PhoneContacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers every query the same way, whatever uri, selection or sort is passed;
         * MatrixCursor.addRow throws when a row's length differs from the column count, so a
         * caller must ask for exactly two columns, name first.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply { rows.forEach { addRow(it) } }
        override fun getType(uri: Uri): String? = null
        /**
         * Writes are not supported: insert returns no uri, and delete and update report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        /**
         * Only two rows are new to the account, one repeating a stored number and one too short,
         * which gives the picker's count of 2; the new numbers become +6281333334444 and
         * +6281311112222.
         */
        private val rows = listOf(
            arrayOf("Eko Saputra", "+62 813-3333-4444"), arrayOf("Dian Pratama", "0813 1111 2222"),
            arrayOf("Pak Budi", "+62 812 0000 0002"),   // already Budi's number
            arrayOf("Fax", "12"),                        // no WhatsApp number
        )
    }

    @Test fun chosenPhoneContactsAreAddedAsPeople() {
        // Grants READ_CONTACTS through Robolectric's shadow application, so no permission prompt
        // stands between the app and its contacts query.
        shadowOf(app.context as Application).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Registers the provider under the contacts authority, so queries the app sends to
        // ContactsContract URIs reach PhoneContacts.
        Robolectric.buildContentProvider(PhoneContacts::class.java).create(ContactsContract.AUTHORITY)
        openPeople(add = "Pick from contacts")
        waitFor("2 contacts not yet in Ingat")
        c.onNodeWithText("Pak Budi").assertDoesNotExist()
        c.onNodeWithText("Fax").assertDoesNotExist()
        c.onNodeWithText("Dian Pratama").performClick()
        c.onNodeWithText("Eko Saputra").performClick()
        // The button text counts the two selected contacts.
        c.onNodeWithText("Add 2 people").performClick()
        waitFor("2 people added")
        assertEquals("+6281311112222", person("Dian Pratama")?.waNumber)
        assertEquals("+6281333334444", person("Eko Saputra")?.waNumber)
    }

    @Test fun aGroupIsCreatedWithTwoMembersRenamedLosesAMemberAndIsDeleted() {
        openPeople(add = "Add group")
        c.onNode(hasSetTextAction() and hasText("Group name")).performTextInput("Neighbours")
        // Each row is scrolled into view before it is tapped, since the member list scrolls.
        for (name in listOf("Budi Santoso", "Sari Lestari")) {
            c.onNode(hasScrollAction()).performScrollToNode(hasText(name))
            c.onNodeWithText(name).performClick()
        }
        // The header counts the picks; substring and ignoreCase let other text and any letter case
        // surround it.
        c.onNodeWithText("Members (2)", substring = true, ignoreCase = true).assertExists()
        c.onNodeWithText("Add group").performClick()
        waitFor("New group", shown = false)
        // Compared as sets, so the order in which members were picked does not matter.
        assertEquals(setOf("p_budi", "p_sari"), group("Neighbours")?.memberIds?.toSet())

        c.onNodeWithText("Groups").performClick()
        c.onNode(hasSetTextAction()).performTextInput("Neigh")
        c.onNodeWithText("Neighbours").performClick()
        c.onNode(hasSetTextAction()).performTextInput("Street")
        c.onNodeWithText("Rename").performClick()
        // Remove saves the name the screen shows, so the screen must have the new one first.
        app.waitUntil { group("Street") != null && app.store.state.value.groups.values.any { it.name == "Street" } }
        c.onAllNodesWithText("Remove")[0].performClick()   // Budi, first by name
        // After removal the server holds only the other member, as a one-element list.
        app.waitUntil { group("Street")?.memberIds == listOf("p_sari") }
        c.onNodeWithText("Delete group").performClick()
        c.onNodeWithText("Confirm delete").performClick()
        // Delete asks for confirmation first; the confirm button vanishing marks the dialog as
        // gone.
        waitFor("Confirm delete", shown = false)
        // group() keeps deleted groups, so the row is still found and must carry a deletedAt.
        assertNotNull(group("Street")?.deletedAt)
    }
}
