/*
 * Translates English interface strings into Indonesian at run time, using one process-wide
 * language setting and a fixed lookup table. The chosen language lives in a Compose MutableState,
 * so every caller shares it, and a change to it is seen on the next call to t. The active getter
 * turns the setting into a yes-or-no answer. When the setting is neither "en" nor "id", active
 * follows the device locale instead. t checks active first and only then looks up the whole string
 * in MAP, so the table is consulted only while Indonesian is in effect. Because language is
 * snapshot state, composables that call t during composition are recomposed when the setting
 * changes.
 */
package com.weldebex.ingat.logic

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.util.Locale

/**
 * Runtime translation of the app's English screens into Indonesian.
 *
 * Each English string passes through t(), which looks it up in this table
 * when the language is Indonesian. Strings without an entry are returned unchanged.
 */
object Tr {

    /** The app language: "system", "en" or "id". */
    val language: MutableState<String> = mutableStateOf("system")

    /**
     * Recomputed on every read; nothing is cached. "en" and "id" force the answer either way, and
     * every other value falls to the else branch. That includes "system" and any unexpected string
     * such as "fr" or "ID", since the match is case-sensitive. Because the getter reads
     * language.value, a call made during composition subscribes that composable to the setting.
     */
    val active: Boolean
        get() = when (language.value) {
            "en" -> false
            "id" -> true
            else -> {
                // Locale.getDefault() is ordinary JVM state, not Compose state. A composable that
                // reached this branch is therefore recomposed when language.value changes, but a
                // change of the device locale does not by itself trigger recomposition.
                val lang = Locale.getDefault().language
                // Java's Locale has reported Indonesian under the legacy code "in", and newer
                // runtimes can report "id", so both are accepted. For example, a device set to
                // Indonesian that reports "in" gives true, while "en" or "ms" gives false.
                lang == "in" || lang == "id"
            }
        }

    /**
     * Returns the Indonesian text for s when active is true, otherwise s itself. Each call reads
     * active afresh, so the result always follows the current setting. Matching is on the whole
     * string, exact and case-sensitive. "Tomorrow", "TOMORROW" and "tomorrow" are three separate
     * keys, and "Done" and "Done:" are different entries. A longer string that merely contains a
     * known key, such as "at 9", is returned unchanged.
     */
    fun t(s: String): String {
        // Returns before touching MAP, so in English mode every string, including one that has a
        // table entry, comes back exactly as passed in.
        if (!active) return s
        // A missing key falls back to the input, so an untranslated string still shows in English
        // rather than blank. Where a key appears more than once in the table, the last pair wins.
        // For example, "Delivered" yields "Sampai" rather than "Terkirim", and "WhatsApp messages"
        // yields the lower-case "pesan WhatsApp". Different keys can also share one value:
        // "person" and "people" both give "orang".
        return MAP[s] ?: s
    }

    // Later entries with the same key replace earlier ones.
    private val MAP: Map<String, String> = mapOf(
        "Next:" to "Berikutnya:",
        "to" to "ke", "has not replied" to "belum membalas",
        "sent at" to "dikirim", "today" to "hari ini", "tomorrow" to "besok",
        "person" to "orang", "people" to "orang", "sent" to "terkirim",
        "queued" to "antrean", "again" to "lagi", "waiting" to "menunggu",
        "done" to "selesai", "snoozed" to "ditunda",
        "no reply" to "tak ada balasan", "failed" to "gagal",
        "TOMORROW" to "BESOK", " \u00b7 repeats" to " \u00b7 berulang",
        "30 days" to "30 hari", "7 days" to "7 hari", "90 days" to "90 hari",
        "A QR can also be opened from the Camera app: point it at the code and tap \u201cOpen in Ingat\u201d." to
            "Kode QR juga bisa dibuka dari aplikasi Kamera: arahkan ke kode lalu ketuk \u201cBuka di Ingat\u201d.",
        "A group lets you remind several people at once, for example \u201cBranch IT\u201d." to
            "Grup memungkinkan Anda mengingatkan beberapa orang sekaligus, misalnya \u201cIT Cabang\u201d.",
        "A notification at the due time of your own reminders, with Done and Snooze 1 hour on it. WhatsApp and the calendar alert you anyway, so this is optional." to
            "Notifikasi pada waktu jatuh tempo pengingat Anda sendiri, dengan tombol Selesai dan Tunda 1 jam. WhatsApp dan kalender tetap mengingatkan Anda, jadi ini opsional.",
        "A task, who it is from, and when it is due. Done and Snooze buttons." to
            "Tugas, dari siapa, dan kapan jatuh temponya. Tombol Selesai dan Tunda.",
        "Accepted" to "Diterima", "ACCEPTED" to "DITERIMA",
        "Accepted means Meta took the message; delivery and reading come later. Reasons are Meta's error codes in words, with the code in brackets." to
            "Diterima berarti Meta menerima pesannya; terkirim dan dibaca menyusul. Alasan adalah kode kesalahan Meta dalam kata-kata, dengan kodenya dalam kurung.",
        "Account and membership" to "Akun dan keanggotaan",
        "Activate now" to "Aktifkan sekarang",
        "Activate now if they have told you they agree. No message is sent." to
            "Aktifkan sekarang jika mereka sudah menyatakan setuju. Tidak ada pesan yang dikirim.",
        "Add" to "Tambah", "Add group" to "Tambah grup",
        "Add people" to "Tambah orang", "Add person" to "Tambah orang",
        "Add reminders to Calendar" to "Tambahkan pengingat ke Kalender", "Admin" to "Admin",
        "Advanced" to "Lanjutan",
        "Advanced: use a different server" to "Lanjutan: gunakan server lain",
        "All" to "Semua", "All payments" to "Semua pembayaran",
        "All time" to "Sepanjang waktu",
        "Allow access to Calendar" to "Izinkan akses ke Kalender",
        "Allow it in Settings \u203a Privacy \u203a Contacts, then open this again. You can still add people by hand." to
            "Izinkan di Pengaturan \u203a Privasi \u203a Kontak, lalu buka lagi. Anda tetap bisa menambah orang secara manual.",
        "Allow it in the phone's Settings \u203a Apps \u203a Ingat \u203a Permissions, then open this again." to
            "Izinkan di Pengaturan ponsel \u203a Aplikasi \u203a Ingat \u203a Izin, lalu buka lagi.",
        "Also called (comma-separated)" to "Nama lain (pisahkan dengan koma)",
        "Also remind attendees who are in People" to "Ingatkan juga peserta yang ada di Orang",
        "Amount" to "Jumlah",
        "Answers appear under Help on the user's devices. Nothing is sent on WhatsApp." to
            "Jawaban muncul di Bantuan pada perangkat pengguna. Tidak ada yang dikirim lewat WhatsApp.",
        "Any day" to "Hari apa saja",
        "Anyone not yet reminded will no longer be reminded." to
            "Yang belum diingatkan tidak akan diingatkan lagi.", "App language" to "Bahasa aplikasi",
        "Ask Ingat" to "Tanya Ingat",
        "Ask new people on WhatsApp first" to "Tanya orang baru lewat WhatsApp dulu",
        "Ask on WhatsApp first" to "Tanya lewat WhatsApp dulu",
        "Ask them on WhatsApp first" to "Tanya mereka lewat WhatsApp dulu",
        "Back" to "Kembali", "Bahasa Indonesia" to "Bahasa Indonesia",
        "Before each meeting" to "Sebelum tiap rapat",
        "Before the meeting" to "Sebelum rapat", "Branch IT" to "IT Cabang",
        "By message" to "Per pesan", "By person" to "Per orang", "CSV" to "CSV",
        "Calendar" to "Kalender",
        "Can create reminders by WhatsApp" to "Boleh membuat pengingat lewat WhatsApp",
        "Can still send" to "Masih bisa dikirim", "Cancel" to "Batal",
        "Can\u2019t save" to "Tidak bisa disimpan",
        "Change only this occurrence" to "Ubah hanya kali ini",
        "Change the reminder and save to try again." to "Ubah pengingat lalu simpan untuk mencoba lagi.",
        "Changing the number means they must agree again." to
            "Mengganti nomor berarti mereka harus setuju lagi.", "Check and add" to "Periksa dan tambahkan",
        "Choose month" to "Pilih bulan", "Clear" to "Bersihkan",
        "Close" to "Tutup", "Codes" to "Kode", "Confirmed" to "Dikonfirmasi",
        "Connect" to "Hubungkan",
        "Connect this device first." to "Hubungkan perangkat ini dulu.",
        "Connect this device?" to "Hubungkan perangkat ini?",
        "Connect to your server in Settings, then add the teammates you remind on WhatsApp." to
            "Hubungkan ke server Anda di Pengaturan, lalu tambahkan rekan yang Anda ingatkan lewat WhatsApp.",
        "Connection code" to "Kode koneksi",
        "Contacts could not be read." to "Kontak tidak bisa dibaca.", "Copy" to "Salin",
        "Coupon waiting" to "Kupon menunggu", "Coupons" to "Kupon",
        "Created" to "Dibuat", "Day" to "Hari", "Day by day" to "Hari per hari",
        "Day by day \u00b7 " to "Hari per hari \u00b7 ", "Delete" to "Hapus",
        "Delete favourite" to "Hapus favorit", "Delete group" to "Hapus grup",
        "Delete person" to "Hapus orang", "Delete reminder" to "Hapus pengingat",
        "Delete this reminder?" to "Hapus pengingat ini?", "Delivered" to "Terkirim",
        "Delivered and read come from WhatsApp's receipts; some phones never report read." to
            "Terkirim dan dibaca berasal dari tanda terima WhatsApp; sebagian ponsel tidak pernah melaporkan dibaca.",
        "Delivery health" to "Kesehatan pengiriman", "Device token" to "Token perangkat",
        "Devices" to "Perangkat", "Disconnect this device" to "Putuskan perangkat ini",
        "Done" to "Selesai", "Download CSV" to "Unduh CSV", "Due" to "Jatuh tempo",
        "Due today" to "Jatuh tempo hari ini",
        "E-mail help@support.example" to "Email help@support.example",
        "Each new person gets a WhatsApp message asking them to reply YES; reminders wait until they do." to
            "Setiap orang baru menerima pesan WhatsApp yang meminta balasan YA; pengingat menunggu sampai mereka membalas.",
        "Each reminder becomes an event with an alert at its due time. Choose a work calendar, such as Outlook, to offer it when adding a reminder." to
            "Setiap pengingat menjadi acara dengan peringatan pada waktu jatuh tempo. Pilih kalender kerja, seperti Outlook, agar ditawarkan saat menambah pengingat.",
        "Easiest: scan the pairing QR with the camera and tap Open in Ingat. Or paste the code here." to
            "Paling mudah: pindai QR pemasangan dengan kamera lalu ketuk Buka di Ingat. Atau tempel kodenya di sini.",
        "Email (for calendar invitations)" to "Email (untuk undangan kalender)",
        "English" to "English",
        "Every WhatsApp message of the last 30 days, one row each: who, when, what came back." to
            "Setiap pesan WhatsApp 30 hari terakhir, satu baris per pesan: siapa, kapan, apa balasannya.",
        "Every day at" to "Setiap hari pukul",
        "Everyone is in this group already." to "Semua orang sudah ada di grup ini.",
        "Everything on this screen as a spreadsheet." to
            "Semua yang ada di layar ini sebagai spreadsheet.", "Export" to "Ekspor",
        "Extra block: price (Rp)" to "Blok tambahan: harga (Rp)",
        "Extra block: reminders" to "Blok tambahan: pengingat", "FAILED" to "GAGAL",
        "FAVOURITES" to "FAVORIT", "Failed" to "Gagal",
        "Failed this month" to "Gagal bulan ini",
        "Failures by reason" to "Kegagalan menurut alasan", "Favourites" to "Favorit",
        "Fill in" to "Isi", "Follow the device" to "Ikuti perangkat",
        "Follow the phone" to "Ikuti ponsel",
        "Follow up when nobody replies" to "Tindak lanjuti jika tidak ada balasan",
        "For" to "Untuk", "From" to "Dari",
        "From your calendar" to "Dari kalender Anda", "GET STARTED" to "MULAI",
        "GOING OUT TODAY" to "TERKIRIM HARI INI", "Going out today" to "Terkirim hari ini",
        "Gives" to "Memberi", "Group" to "Grup", "Group name" to "Nama grup",
        "Groups" to "Grup", "Handwritten" to "Tulisan tangan",
        "Handwritten note" to "Catatan tulisan tangan",
        "Have a coupon code?" to "Punya kode kupon?", "Help" to "Bantuan",
        "How Ingat works" to "Cara kerja Ingat",
        "I could not read this. Type the title below; the handwriting is kept with the reminder." to
            "Tulisan ini tidak terbaca. Ketik judulnya di bawah; tulisan tangan tetap disimpan bersama pengingat.",
        "Import from Contacts" to "Impor dari Kontak", "In Calendar" to "Di Kalender",
        "Included this month" to "Termasuk bulan ini", "Indonesian" to "Bahasa Indonesia",
        "Ingat" to "Ingat",
        "Ingat has no access to your contacts." to "Ingat tidak punya akses ke kontak Anda.",
        "Joined" to "Bergabung", "LANGUAGE" to "BAHASA", "Language" to "Bahasa",
        "Last message" to "Pesan terakhir", "Last payment" to "Pembayaran terakhir",
        "Last seen" to "Terakhir terlihat", "Last sync" to "Sinkron terakhir",
        "Last month" to "Bulan lalu",
        "Loading\u2026" to "Memuat\u2026", "Make reminder" to "Buat pengingat",
        "Makes your account, or joins the one you already use on an iPhone with the same e-mail. The trial gives 50 reminders for 30 days." to
            "Membuat akun Anda, atau bergabung dengan akun yang sudah Anda pakai di iPhone dengan email yang sama. Masa coba memberi 50 pengingat selama 30 hari.",
        "Makes your account, or opens the one you already have on another phone with the same e-mail. The trial gives 50 reminders for 30 days." to
            "Membuat akun Anda, atau membuka akun yang sudah ada di ponsel lain dengan email yang sama. Masa coba memberi 50 pengingat selama 30 hari.",
        "Makes your account, or opens the one you already have. The trial gives 50 reminders for 30 days." to
            "Membuat akun Anda, atau membuka akun yang sudah ada. Masa coba memberi 50 pengingat selama 30 hari.",
        "Mark as done" to "Tandai selesai", "Mark done" to "Tandai selesai",
        "Matched by their email, then by name. Others are never messaged." to
            "Dicocokkan lewat email, lalu nama. Yang lain tidak pernah dikirimi pesan.",
        "May create reminders by WhatsApp" to "Boleh membuat pengingat lewat WhatsApp",
        "Members" to "Anggota", "Membership" to "Keanggotaan",
        "Message" to "Pesan", "Messages" to "Pesan", "Messages CSV" to "CSV pesan",
        "Messages all time" to "Pesan sepanjang waktu",
        "Messages are WhatsApp messages Meta accepted; free replies are not counted." to
            "Pesan adalah pesan WhatsApp yang diterima Meta; balasan gratis tidak dihitung.",
        "Messages by month" to "Pesan per bulan", "Messages in" to "Pesan di",
        "Messages this month" to "Pesan bulan ini", "Month" to "Bulan",
        "More" to "Lainnya",
        "Most people sign in with Apple or scan a QR on the welcome screen. This is for a code you were given, and for pointing the app at another server. The code is kept in this device's Keychain." to
            "Kebanyakan orang masuk dengan Apple atau memindai QR di layar sambutan. Ini untuk kode yang Anda terima, dan untuk mengarahkan aplikasi ke server lain. Kode disimpan di Keychain perangkat ini.",
        "Msgs" to "Pesan", "My calendar" to "Kalender saya",
        "NEW PEOPLE" to "ORANG BARU", "Name" to "Nama",
        "Name of the user" to "Nama pengguna", "Name or number" to "Nama atau nomor",
        "Name or reminder" to "Nama atau pengingat",
        "Name, number or e-mail" to "Nama, nomor, atau email",
        "Name, number or group" to "Nama, nomor, atau grup",
        "Never expires" to "Tidak kedaluwarsa", "New coupon" to "Kupon baru",
        "New reminder" to "Pengingat baru",
        "No calendars found on this device." to "Tidak ada kalender di perangkat ini.",
        "No calendars found on this phone." to "Tidak ada kalender di ponsel ini.",
        "No codes yet." to "Belum ada kode.", "No count yet" to "Belum ada hitungan",
        "No device connected yet." to "Belum ada perangkat terhubung.",
        "No groups yet" to "Belum ada grup", "No limit on uses" to "Tanpa batas pemakaian",
        "No messages" to "Tidak ada pesan",
        "No messages from users yet. Anything they send from Help \u2192 Ask Ingat appears here." to
            "Belum ada pesan dari pengguna. Apa pun yang mereka kirim dari Bantuan \u2192 Tanya Ingat muncul di sini.",
        "No messages in this window." to "Tidak ada pesan dalam rentang ini.",
        "No payment yet." to "Belum ada pembayaran.",
        "No reminders due this month." to "Tidak ada pengingat jatuh tempo bulan ini.",
        "No reply in time" to "Tidak ada balasan tepat waktu",
        "No user matches that search." to "Tidak ada pengguna yang cocok.",
        "Nobody in this group yet." to "Belum ada orang di grup ini.", "None" to "Tidak ada",
        "Not added: " to "Tidak ditambahkan: ", "Not confirmed" to "Belum dikonfirmasi",
        "Not delivered" to "Tidak terkirim",
        "Note for yourself (optional)" to "Catatan untuk diri sendiri (opsional)",
        "Notes" to "Catatan", "Nothing due today" to "Tidak ada yang jatuh tempo hari ini",
        "Nothing goes out today" to "Tidak ada yang terkirim hari ini",
        "Nothing is sent to you between these times (Jakarta time). It is sent when quiet hours end." to
            "Tidak ada yang dikirim kepada Anda di antara jam ini (waktu Jakarta). Dikirim saat jam tenang berakhir.",
        "Nothing is sent to you between these times; it waits until the morning." to
            "Tidak ada yang dikirim kepada Anda di antara jam ini; menunggu sampai pagi.",
        "Nothing sent this month yet." to "Belum ada yang dikirim bulan ini.",
        "Nothing sent yet." to "Belum ada yang dikirim.", "Notifications" to "Notifikasi",
        "Notifications, sync, language" to "Notifikasi, sinkron, bahasa",
        "Notify on this device" to "Beri tahu di perangkat ini", "Nudge" to "Ingatkan lagi",
        "Nudge sends the reminder to them once more, now." to
            "Ingatkan lagi mengirim pengingat kepada mereka sekali lagi, sekarang.", "OK" to "OK",
        "On its way" to "Sedang dikirim",
        "On: a new person gets a WhatsApp message asking them to reply YES, and their reminders wait until they do (WhatsApp\u2019s rule). Off: people you add receive reminders straight away; only do this for people who have told you they agree. You can still choose per person." to
            "Aktif: orang baru menerima pesan WhatsApp yang meminta balasan YA, dan pengingatnya menunggu sampai mereka membalas (aturan WhatsApp). Nonaktif: orang yang Anda tambahkan langsung menerima pengingat; lakukan hanya untuk orang yang sudah menyatakan setuju. Anda tetap bisa memilih per orang.",
        "One reminder is used each time a person is reminded, at each lead time. A month of membership or a block of extra reminders is bought here through the App Store." to
            "Satu pengingat dipakai setiap kali seseorang diingatkan, pada setiap waktu pengingat. Satu bulan keanggotaan atau satu blok pengingat tambahan dibeli di sini lewat App Store.",
        "One reminder is used each time a person is reminded, at each lead time. Memberships and extra reminders are bought on your WeldeBex account page, with QRIS, bank transfer, GoPay or card." to
            "Satu pengingat dipakai setiap kali seseorang diingatkan, pada setiap waktu pengingat. Keanggotaan dan pengingat tambahan dibeli di halaman akun WeldeBex Anda, dengan QRIS, transfer bank, GoPay, atau kartu.",
        "One reminder sent to one person at one lead time counts as one. A change applies to every member of that tier from the next send." to
            "Satu pengingat ke satu orang pada satu waktu dihitung satu. Perubahan berlaku untuk semua anggota tingkat itu mulai pengiriman berikutnya.",
        "One reminder sent to one person at one lead time counts as one. Changing a number applies to every member of that tier from the next send." to
            "Satu pengingat ke satu orang pada satu waktu dihitung satu. Mengubah angka berlaku untuk semua anggota tingkat itu mulai pengiriman berikutnya.",
        "Only the calendars you tick are read. Ingat's own calendar is never included. Meeting titles are sent to the server to build the message; attendees are never contacted." to
            "Hanya kalender yang Anda centang yang dibaca. Kalender Ingat sendiri tidak pernah disertakan. Judul rapat dikirim ke server untuk menyusun pesan; peserta tidak pernah dihubungi.",
        "Only the calendars you tick are read. Ingat\u2019s own calendar is never included. Meeting titles are sent to the server to build the message; attendees are never contacted." to
            "Hanya kalender yang Anda centang yang dibaca. Kalender Ingat sendiri tidak pernah disertakan. Judul rapat dikirim ke server untuk menyusun pesan; peserta tidak pernah dihubungi.",
        "Open Ingat" to "Buka Ingat",
        "Opens your WeldeBex account page: QRIS, bank transfer, GoPay or card." to
            "Membuka halaman akun WeldeBex Anda: QRIS, transfer bank, GoPay, atau kartu.",
        "Optional" to "Opsional", "Other names" to "Nama lain",
        "Other names are what you might call them in a message, separated by commas: \u201cPak Budi, Bud\u201d." to
            "Nama lain adalah sebutan Anda untuk mereka dalam pesan, dipisahkan koma: \u201cPak Budi, Bud\u201d.",
        "Other ways" to "Cara lain", "Outcomes" to "Hasil",
        "Overdue" to "Terlambat", "PAYMENTS" to "PEMBAYARAN",
        "Paid by" to "Dibayar dengan",
        "Paste the code (ingat_dev_\u2026)" to "Tempel kodenya (ingat_dev_\u2026)",
        "Payments" to "Pembayaran", "Payments received" to "Pembayaran diterima",
        "People" to "Orang",
        "People already in Ingat are left out. Numbers without a country code are read as Indonesian (+62)." to
            "Orang yang sudah ada di Ingat dilewati. Nomor tanpa kode negara dibaca sebagai Indonesia (+62).",
        "People, times and message prefilled; check the date and save." to
            "Orang, waktu, dan pesan sudah terisi; periksa tanggalnya lalu simpan.",
        "People, times and message prefilled; check the date and save. Swipe to remove one." to
            "Orang, waktu, dan pesan sudah terisi; periksa tanggalnya lalu simpan. Geser untuk menghapus.",
        "Per day" to "Per hari", "Period" to "Periode", "Permissions" to "Izin",
        "Person" to "Orang", "Personal" to "Pribadi", "Plan" to "Paket",
        "Prepare CSV" to "Siapkan CSV", "Price a month (Rp)" to "Harga per bulan (Rp)",
        "Pricing" to "Harga", "QUICK ADD" to "TAMBAH CEPAT",
        "Quiet hours" to "Jam tenang", "Quit Ingat" to "Keluar dari Ingat",
        "RECEIVED" to "DITERIMA", "REPLIES" to "BALASAN", "Read" to "Dibaca",
        "Reading contacts\u2026" to "Membaca kontak\u2026", "Refresh" to "Muat ulang",
        "Remind" to "Ingatkan", "Reminder" to "Pengingat",
        "Reminder outcomes, all time" to "Hasil pengingat, sepanjang waktu",
        "Reminders" to "Pengingat", "Reminders a month" to "Pengingat per bulan",
        "Reminders and replies" to "Pengingat dan balasan",
        "Reminders are kept and go out as soon as more are bought." to
            "Pengingat disimpan dan terkirim begitu Anda membeli lagi.",
        "Reminders bought" to "Pengingat dibeli",
        "Reminders bought, left" to "Pengingat dibeli, sisa",
        "Reminders left" to "Sisa pengingat", "Reminders sent" to "Pengingat terkirim",
        "Reminders your people answer on WhatsApp.\\nTwo ways to get started:" to
            "Pengingat yang dijawab orang-orang Anda di WhatsApp.\\nDua cara untuk mulai:",
        "Reminders, invitations and \u201cnot confirmed\u201d notices. These are the messages Meta charges for; replies inside a chat are free." to
            "Pengingat, undangan, dan pemberitahuan \u201cbelum dikonfirmasi\u201d. Inilah pesan yang ditagih Meta; balasan di dalam percakapan gratis.",
        "Remove" to "Hapus", "Remove from group" to "Keluarkan dari grup",
        "Remove question" to "Hapus pertanyaan",
        "Remove this question" to "Hapus pertanyaan ini", "Rename group" to "Ganti nama grup",
        "Repeat" to "Ulangi", "Repeats" to "Berulang", "Replies" to "Balasan",
        "Reply" to "Balasan", "Reports" to "Laporan", "Picture" to "Gambar",
        "Man" to "Pria", "Woman" to "Wanita", "Initials" to "Inisial",
        "NEXT UP \u00b7 IN" to "BERIKUTNYA \u00b7 DALAM", "going out" to "akan dikirim",
        "at" to "pukul", "of" to "dari", "due" to "jatuh tempo",
        "Yesterday" to "Kemarin", "Active" to "Aktif", "Stopped" to "Berhenti",
        "SERVER" to "SERVER", "STILL WAITING ON" to "MASIH MENUNGGU",
        "SYNC" to "SINKRON", "Save" to "Simpan",
        "Save and connect" to "Simpan dan hubungkan",
        "Save as favourite" to "Simpan sebagai favorit", "Save name" to "Simpan nama",
        "Scan the QR code" to "Pindai kode QR",
        "Scheduled once this has synced" to "Dijadwalkan setelah tersinkron",
        "Search" to "Cari", "Search how Ingat works" to "Cari cara kerja Ingat",
        "Search name, number or group" to "Cari nama, nomor, atau grup",
        "Search people" to "Cari orang", "Search people and groups" to "Cari orang dan grup",
        "Self reminder" to "Pengingat diri", "Send" to "Kirim",
        "Send invitation again" to "Kirim undangan lagi",
        "Send the invitation again" to "Kirim undangan lagi", "Sent" to "Terkirim",
        "Sent is what Meta charges for." to "Terkirim adalah yang ditagih Meta.",
        "Server" to "Server", "Server address" to "Alamat server",
        "Settings" to "Pengaturan", "Share this code:" to "Bagikan kode ini:",
        "Show" to "Tampilkan", "Sign in with Apple" to "Masuk dengan Apple",
        "Sign in with Google" to "Masuk dengan Google",
        "Skip this occurrence" to "Lewati kali ini", "Snooze 1 hour" to "Tunda 1 jam",
        "Snoozed" to "Ditunda", "Status" to "Status",
        "Still waiting" to "Masih menunggu", "Still waiting on" to "Masih menunggu",
        "Swipe a person to take them out of the group. They stay in People." to
            "Geser seseorang untuk mengeluarkannya dari grup. Mereka tetap ada di Orang.",
        "Sync" to "Sinkron", "Sync now" to "Sinkron sekarang",
        "Tap a name to add them. People who said STOP are not offered." to
            "Ketuk nama untuk menambahkannya. Orang yang membalas STOP tidak ditawarkan.",
        "Tap the cross to take someone out of the group. They stay in People." to
            "Ketuk tanda silang untuk mengeluarkan seseorang dari grup. Mereka tetap ada di Orang.",
        "Task" to "Tugas", "Task reminder" to "Pengingat tugas",
        "Tell Ingat who you are. Reminders you make for yourself go to this WhatsApp number, and people you remind see your name as the sender." to
            "Beri tahu Ingat siapa Anda. Pengingat untuk diri sendiri dikirim ke nomor WhatsApp ini, dan orang yang Anda ingatkan melihat nama Anda sebagai pengirim.",
        "Tell me when they miss one" to "Beri tahu saya jika mereka melewatkannya",
        "Templates" to "Template",
        "Templates are the wording WhatsApp has approved. Your own templates are made on the Mac or iPhone for now." to
            "Template adalah kalimat yang sudah disetujui WhatsApp. Template Anda sendiri untuk saat ini dibuat di Mac atau iPhone.",
        "That did not work" to "Itu tidak berhasil",
        "The evening before works well, for example 19.00." to "Malam sebelumnya cocok, misalnya 19.00.",
        "The name is how it appears in the list." to "Nama ini yang muncul di daftar.",
        "The people in it are kept." to "Orang-orang di dalamnya tetap disimpan.",
        "The reminder is sent once more to a person who has not tapped Done by then; it counts as a reminder. If they still do not reply, you are told, as before." to
            "Pengingat dikirim sekali lagi ke orang yang belum mengetuk Selesai sampai saat itu; dihitung sebagai satu pengingat. Jika tetap tidak membalas, Anda diberi tahu, seperti sebelumnya.",
        "The screens of this app. The language of WhatsApp messages is set per person, in People." to
            "Layar aplikasi ini. Bahasa pesan WhatsApp diatur per orang, di Orang.",
        "The template is what the person receives on WhatsApp. Pick one, then fill in the details and choose who gets it." to
            "Template adalah pesan yang diterima orang di WhatsApp. Pilih satu, lalu isi rinciannya dan pilih siapa yang menerimanya.",
        "The trial has ended. Reminders wait until a membership is chosen." to
            "Masa coba sudah berakhir. Pengingat menunggu sampai keanggotaan dipilih.",
        "Their waiting reminders are cancelled." to "Pengingat mereka yang menunggu dibatalkan.",
        "These payments as a spreadsheet." to "Pembayaran ini sebagai spreadsheet.",
        "They agreed in person" to "Mereka setuju secara langsung",
        "They have been asked on WhatsApp to reply YES. Their reminders wait until they do." to
            "Mereka sudah diminta lewat WhatsApp untuk membalas YA. Pengingat mereka menunggu sampai mereka membalas.",
        "This group was removed." to "Grup ini sudah dihapus.",
        "This person replied STOP and receives nothing." to
            "Orang ini membalas STOP dan tidak menerima apa pun.", "Title" to "Judul",
        "To others" to "Ke orang lain", "Today" to "Hari ini",
        "Tomorrow" to "Besok",
        "Tomorrow's agenda, once a day" to "Agenda besok, sekali sehari",
        "Tomorrow\u2019s agenda, once a day" to "Agenda besok, sekali sehari",
        "Type what and when, then press Return." to "Ketik apa dan kapan, lalu tekan Return.",
        "Type your question" to "Ketik pertanyaan Anda",
        "USUAL LEAD TIMES" to "WAKTU PENGINGAT BIASA", "Until" to "Sampai",
        "Upcoming" to "Mendatang", "Use a connection code" to "Pakai kode koneksi",
        "User" to "Pengguna", "User messages" to "Pesan pengguna",
        "Users" to "Pengguna", "Uses" to "Pemakaian",
        "Usual lead times" to "Waktu pengingat biasa", "Valid for (days)" to "Berlaku (hari)",
        "WAITING" to "MENUNGGU", "WHAT KIND OF MESSAGE" to "JENIS PESAN",
        "Waiting" to "Menunggu",
        "Waiting for WhatsApp\u2019s approval; it can be used once approved." to
            "Menunggu persetujuan WhatsApp; bisa dipakai setelah disetujui.",
        "Waiting for balance" to "Menunggu saldo", "Waiting to sync" to "Menunggu sinkron",
        "Waiting: no reminders left to send" to "Menunggu: tidak ada sisa pengingat",
        "We answer within a working day." to "Kami menjawab dalam satu hari kerja.",
        "Welcome to Ingat" to "Selamat datang di Ingat", "What" to "Apa",
        "What a new reminder starts with. Each reminder can still be changed on its own." to
            "Awal setiap pengingat baru. Tiap pengingat tetap bisa diubah sendiri.",
        "WhatsApp" to "WhatsApp", "WhatsApp messages" to "Pesan WhatsApp",
        "WhatsApp number" to "Nomor WhatsApp", "When" to "Kapan",
        "When a person has not tapped Done by then, the reminder is sent to them once more, marked as a follow-up; it counts as a reminder. If they still do not reply, you are told, as before." to
            "Jika seseorang belum mengetuk Selesai sampai saat itu, pengingat dikirim sekali lagi dengan tanda tindak lanjut; dihitung sebagai satu pengingat. Jika tetap tidak membalas, Anda diberi tahu, seperti sebelumnya.",
        "When to remind" to "Kapan mengingatkan", "Which calendars" to "Kalender mana",
        "Who" to "Siapa", "Window" to "Rentang",
        "With nobody selected, the reminder goes to you." to "Tanpa pilihan, pengingat dikirim ke Anda.",
        "With nobody selected, the reminder goes to you. Everyone is messaged at the times chosen." to
            "Tanpa pilihan, pengingat dikirim ke Anda. Semua orang dikirimi pesan pada waktu yang dipilih.",
        "Work" to "Kerja", "Work calendar" to "Kalender kerja",
        "Write a reminder" to "Tulis pengingat",
        "Write the reminder here, for example:\\nTelepon vendor besok jam 9" to
            "Tulis pengingatnya di sini, misalnya:\\nTelepon vendor besok jam 9", "You" to "Anda",
        "Your WhatsApp number" to "Nomor WhatsApp Anda", "Your answer" to "Jawaban Anda",
        "Your calendar" to "Kalender Anda", "Your handwriting" to "Tulisan tangan Anda",
        "Your name" to "Nama Anda",
        "Your name and WhatsApp number: where your own reminders go, and the sender name others see." to
            "Nama dan nomor WhatsApp Anda: tujuan pengingat Anda sendiri, dan nama pengirim yang dilihat orang lain.",
        "Your number is only used to send you your own reminders. No message is sent to you now." to
            "Nomor Anda hanya dipakai untuk mengirim pengingat Anda sendiri. Tidak ada pesan yang dikirim sekarang.",
        "Your own code, e.g. LAUNCH50 (optional)" to "Kode Anda sendiri, mis. LAUNCH50 (opsional)",
        "Your own meetings reminded on WhatsApp: tomorrow's agenda in one message, or a reminder before each meeting." to
            "Rapat Anda sendiri diingatkan lewat WhatsApp: agenda besok dalam satu pesan, atau pengingat sebelum tiap rapat.",
        "Your own meetings reminded on WhatsApp: tomorrow\u2019s agenda in one message, or a reminder before each meeting. Sent only to you." to
            "Rapat Anda sendiri diingatkan lewat WhatsApp: agenda besok dalam satu pesan, atau pengingat sebelum tiap rapat. Hanya dikirim ke Anda.",
        "Your own number is set on the server." to "Nomor Anda sendiri diatur di server.",
        "Your plan this month" to "Paket Anda bulan ini",
        "Your question goes to the Ingat team; the answer appears here, usually within a working day." to
            "Pertanyaan Anda dikirim ke tim Ingat; jawabannya muncul di sini, biasanya dalam satu hari kerja.",
        "confirmed" to "dikonfirmasi", "reminders sent" to "pengingat terkirim",
        "this month" to "bulan ini", "you" to "Anda", "Me" to "Saya",
        "Just me" to "Hanya saya", "Queued" to "Antrean",
        "Every day" to "Setiap hari", "Every weekday" to "Setiap hari kerja",
        "Every week" to "Setiap minggu", "Every month" to "Setiap bulan",
        "Every year" to "Setiap tahun", "Never" to "Tidak pernah",
        "Custom" to "Kustom", "At the due time" to "Pada waktunya",
        "15 minutes before" to "15 menit sebelumnya", "1 hour before" to "1 jam sebelumnya",
        "3 hours before" to "3 jam sebelumnya", "1 day before" to "1 hari sebelumnya",
        "2 days before" to "2 hari sebelumnya", "1 week before" to "1 minggu sebelumnya",
        "No upcoming reminders" to "Tidak ada pengingat mendatang",
        "Nothing to others coming up" to "Tidak ada untuk orang lain",
        "No meetings coming up" to "Tidak ada rapat mendatang",
        "Add one with the plus button, by Siri, or by WhatsApp." to
            "Tambahkan dengan tombol plus, lewat Siri, atau lewat WhatsApp.",
        "Switch the filter to All to see everything." to "Ubah filter ke Semua untuk melihat semuanya.",
        "Reminders from tomorrow on appear here, by day." to
            "Pengingat mulai besok muncul di sini, per hari.", "Marked done" to "Ditandai selesai",
        "Scheduled" to "Dijadwalkan", "Cancelled" to "Dibatalkan",
        "Last 3 days and everything queued" to "3 hari terakhir dan semua antrean",
        "No reply yet" to "Belum ada balasan", "Replied" to "Dibalas",
        "Pick a day or search to see older ones." to "Pilih hari atau cari untuk yang lebih lama.",
        "Nothing matches this filter." to "Tidak ada yang cocok dengan filter ini.",
        "No messages on that day." to "Tidak ada pesan pada hari itu.",
        "Skip sends nothing for this date and moves on to the next. Change only this occurrence makes a one-off copy for this date that you can edit; the series goes on unchanged." to
            "Lewati tidak mengirim apa pun untuk tanggal ini dan lanjut ke berikutnya. Ubah hanya kali ini membuat salinan sekali untuk tanggal ini yang bisa Anda ubah; rangkaiannya berjalan seperti biasa.",
        "Password" to "Kata sandi", "Follow-up" to "Tindak lanjut",
        "follow-up" to "tindak lanjut", "Not confirmed by" to "Belum dikonfirmasi oleh",
        "Me" to "Saya", "Everyone else" to "Lainnya",
        "A group lets you remind several people at once, for example \u201cBranch IT\u201d. Add one with the plus button." to
            "Grup memungkinkan Anda mengingatkan beberapa orang sekaligus, misalnya \u201cIT Cabang\u201d. Tambahkan dengan tombol plus.",
        "Who do you remind?" to "Siapa yang Anda ingatkan?",
        "Add the people you remind on WhatsApp. Each gets a message asking them to agree, unless you turned that off in Settings." to
            "Tambahkan orang yang Anda ingatkan lewat WhatsApp. Masing-masing menerima pesan untuk menyetujui, kecuali Anda mematikannya di Pengaturan.",
        "Add by hand" to "Tambah manual", "Group settings" to "Pengaturan grup",
        "stopped" to "berhenti", "Tell Ingat who you are" to "Beri tahu Ingat siapa Anda",
        "Advanced" to "Lanjutan", "Other names, email\u2026" to "Nama lain, email\u2026",
        "other names" to "nama lain", "quiet hours" to "jam tenang",
        "can create" to "boleh membuat", "Quiet from" to "Tenang dari",
        "Quiet until" to "Tenang sampai",
        "Other names (comma-separated)" to "Nama lain (pisahkan dengan koma)",
        "Ask them on WhatsApp first" to "Tanya dulu lewat WhatsApp", "Status" to "Status",
        "Message" to "Pesan", "MESSAGE" to "PESAN",
        "Task reminder" to "Pengingat tugas",
        "What needs doing?" to "Apa yang perlu dikerjakan?",
        "Name for this reminder (your list only)" to "Nama pengingat ini (hanya di daftar Anda)",
        "A task, who it is from, and when it is due. Done and Snooze buttons." to
            "Tugas, dari siapa, dan kapan jatuh tempo. Tombol Selesai dan Tunda.",
        "Waiting for WhatsApp\u2019s approval" to "Menunggu persetujuan WhatsApp",
        "The template is what the person receives on WhatsApp. Templates waiting for WhatsApp\u2019s approval can be chosen once approved." to
            "Templat adalah pesan yang diterima orang itu di WhatsApp. Templat yang menunggu persetujuan WhatsApp bisa dipilih setelah disetujui.",
        "Use a favourite\u2026" to "Pakai favorit\u2026", "Queued" to "Antrean",
        "Delivered" to "Sampai", "Read" to "Dibaca", "TRAIL" to "JEJAK",
        "Some phones never report read." to "Sebagian ponsel tidak pernah melaporkan dibaca.",
        "Open reminder" to "Buka pengingat",
        "Sent again just now." to "Baru saja dikirim lagi.", "Any day" to "Hari apa saja",
        "No reply" to "Tak ada balasan", "of sent" to "dari terkirim",
        "not delivered" to "tidak sampai", "no reply" to "tak ada balasan",
        "Week by week" to "Minggu demi minggu", "Week" to "Minggu",
        "WhatsApp messages" to "pesan WhatsApp",
        "Membership, reminders left and coupons are under Settings \u203a Account." to
            "Keanggotaan, sisa pengingat dan kupon ada di Pengaturan \u203a Akun.",
        "Included a month" to "Termasuk per bulan",
        "Reminders bought, left" to "Pengingat dibeli, sisa",
        "Coupon waiting" to "Kupon menunggu", "Until" to "Sampai",
        "Buy or manage membership" to "Beli atau kelola keanggotaan",
        "Have a coupon code?" to "Punya kode kupon?", "Redeem" to "Tukarkan",
        "Done:" to "Selesai:", "Most asked" to "Paling sering ditanyakan",
        "People and WhatsApp" to "Orang dan WhatsApp", "Your account" to "Akun Anda",
        "Who you remind" to "Siapa yang Anda ingatkan",
        "Your first reminder" to "Pengingat pertama Anda", "Later" to "Nanti",
        "Two or three is a good start. Each gets a WhatsApp message asking them to agree, unless you turned that off in Settings." to
            "Dua atau tiga orang sudah cukup untuk memulai. Masing-masing menerima pesan WhatsApp untuk menyetujui, kecuali Anda mematikannya di Pengaturan.",
        "Skip for now" to "Lewati dulu", "Continue" to "Lanjut",
        "What needs doing, when, and who to remind. One WhatsApp message goes out per person, with Done and Snooze buttons. Your own reminders come to your number." to
            "Apa yang perlu dikerjakan, kapan, dan siapa yang diingatkan. Satu pesan WhatsApp dikirim per orang, dengan tombol Selesai dan Tunda. Pengingat untuk Anda sendiri masuk ke nomor Anda.",
        "I\u2019ll do it later" to "Nanti saja",
        "You can also message Ingat on WhatsApp: \u201cingatkan Budi besok 9 pagi kirim laporan\u201d." to
            "Anda juga bisa mengirim pesan ke Ingat di WhatsApp: \u201cingatkan Budi besok 9 pagi kirim laporan\u201d.",
        "Search groups" to "Cari grup", "Search name or number" to "Cari nama atau nomor",
        "No groups yet" to "Belum ada grup",
        "Tap a person to change their number, language or what they may do." to
            "Ketuk seseorang untuk mengubah nomor, bahasa, atau izinnya.", "Others" to "Orang lain",
        "Nothing sent to you in the last 3 days and nothing queued. Your own reminders and calendar messages show here." to
            "Tidak ada yang dikirim ke Anda dalam 3 hari terakhir dan tidak ada antrean. Pengingat Anda sendiri dan pesan kalender tampil di sini.",
        "Nothing sent to others in the last 3 days and nothing queued. Pick a day or search to see older ones." to
            "Tidak ada yang dikirim ke orang lain dalam 3 hari terakhir dan tidak ada antrean. Pilih hari atau cari untuk yang lebih lama.",
        "Mark as done?" to "Tandai selesai?", "QUIET HOURS" to "JAM TENANG",
        "Quiet hours" to "Jam tenang", "From" to "Dari", "Until" to "Sampai",
        "Nothing is sent to you between these times. It is sent when quiet hours end. Other people are messaged at the reminder time." to
            "Tidak ada yang dikirim ke Anda di antara jam ini. Dikirim setelah jam tenang berakhir. Orang lain tetap dikirimi pada waktu pengingat.",
        "Off: your own reminders come whenever they are due. Turn on to hold messages to you overnight." to
            "Mati: pengingat Anda sendiri datang kapan pun jatuh tempo. Nyalakan untuk menahan pesan ke Anda semalaman.",
        "This month" to "Bulan ini", "Download PDF" to "Unduh PDF",
        "Off" to "Mati", "This device" to "Perangkat ini", "Account" to "Akun",
        "Paste the connection code first." to "Tempel kode koneksinya dulu.",
        "30 min" to "30 menit", "1 hour" to "1 jam", "2 hours" to "2 jam", "4 hours" to "4 jam", "1 day" to "1 hari",
        "PDF files. The month: the numbers, by person, by message, day by day. Messages: every WhatsApp message of the last 30 days, one row each." to
            "Berkas PDF. Bulan ini: angka-angkanya, per orang, per pesan, hari demi hari. Pesan: setiap pesan WhatsApp 30 hari terakhir, satu baris masing-masing."
    )
}
