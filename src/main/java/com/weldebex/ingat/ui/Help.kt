/*
 * Keeps the Help sheet's text as fixed lists: a short list of most-asked question strings, the
 * order of section names, and the full set of FAQ entries, each tagged with one of those sections.
 * Nothing here is computed. The three lists are tied together only by identical strings, so a
 * renamed question or section must be changed everywhere it appears.
 */
package com.weldebex.ingat.ui

/** Help content, grouped by section. */
object Help {
    /**
     * Each string here is written character for character like a question in faqs below, and all
     * four match, so rewording a question in one list without the other leaves the two out of
     * step.
     */
    val mostAsked = listOf(
        "How do I create a reminder?",
        "How do I add someone to remind?",
        "What do Done and Snooze do?",
        "Why did a message fail to deliver?",
    )

    /**
     * Every section used by faqs is one of these three names. An FAQ built without a section gets
     * the default "Reminders", and a new section name would also need adding here to have a place
     * in this order.
     */
    val sectionOrder = listOf("Reminders", "People and WhatsApp", "Your account")

    /**
     * Entries are not grouped by section in this list. Of the fourteen, five take the default
     * Reminders, four are People and WhatsApp and five are Your account, so grouping them means
     * filtering on the section field.
     */
    val faqs = listOf(
        FAQ("How do I add someone to remind?",
            "People › + › Add person: name and WhatsApp number. Or Import from Contacts to add several at once. The first time, the person gets a WhatsApp message asking them to reply YES, unless you turned that off in Settings.",
            "People and WhatsApp"),
        FAQ("How do I create a reminder?",
            "Today or Upcoming › +. Choose the kind of message (a plain task, a payment, a meeting…), fill in the title and time, pick who to remind, Save. One WhatsApp message goes out per person at each lead time."),
        FAQ("What do Done and Snooze do?",
            "Every reminder has Done, Snooze 1 hour and Snooze to tomorrow buttons on WhatsApp. Done closes it for that person; Snooze sends it again later. You see each reply under Messages."),
        FAQ("Why does a reminder say ‘Not confirmed’?",
            "An hour after the reminder time nobody tapped Done. The reminder stays open until you mark it done or delete it; the person can still reply."),
        FAQ("What does ‘Waiting for quiet hours to end’ mean?",
            "Your own quiet hours (Settings › Advanced, off unless you turn them on) hold messages to you until the morning. Other people are messaged at the reminder time."),
        FAQ("How many messages can I send?",
            "Your membership includes a number of reminders a month; extra blocks can be bought. Reports shows what you used and what is left. When nothing is left, reminders wait and go out as soon as you top up.",
            "Your account"),
        FAQ("What is the Self reminder?",
            "Settings › Your calendar: Ingat reads the calendars you tick and sends you tomorrow’s agenda every day at the time you choose, and/or a message before each meeting. Only you receive these."),
        FAQ("Can my team use it too?",
            "Yes: everyone you add is a person you remind. People with ‘Can create reminders by WhatsApp’ can also message Ingat to create reminders for you (‘ingatkan Budi besok 9 pagi kirim laporan’).",
            "People and WhatsApp"),
        FAQ("How do I use the same account on another phone?",
            "Sign in with the same Google account on Android, or scan a pairing QR from the owner’s Mac. All phones show the same people and reminders.",
            "Your account"),
        FAQ("What does Reports show?",
            "The month at a glance: reminders sent, confirmed, not confirmed, not delivered; WhatsApp message counts; who confirms most; and your plan usage.",
            "Your account"),
        FAQ("Why did a message fail to deliver?",
            "WhatsApp refused it: the number has no WhatsApp, the person blocked business messages, or the business payment method had a problem. Messages shows the reason.",
            "People and WhatsApp"),
        FAQ("Where are my data stored?",
            "On Ingat’s server in Indonesia and on your devices. Meta delivers the messages. See app.example/privacy.",
            "Your account"),
        FAQ("How do I stop reminding someone?",
            "People › the person › Delete. They can also reply STOP on WhatsApp and will never be messaged again.",
            "People and WhatsApp"),
        FAQ("How do I change my own name or number?",
            "Settings › Account › You. The name there is what people see as the sender; the number is where your own reminders go. Quiet hours are under Settings › Advanced.",
            "Your account"),
    )
}
