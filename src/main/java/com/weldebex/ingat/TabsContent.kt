package com.weldebex.ingat

/** The Tabs scaffold's content: the selected tab's screen. */
internal typealias TabsContent = MainTabContent
