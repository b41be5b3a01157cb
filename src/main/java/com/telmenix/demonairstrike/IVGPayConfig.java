/*
 * Lists the store item IDs of the crystal packs in a fixed order, so a pack's position in the
 * array decides which numeric id selects it.
 */
package com.telmenix.demonairstrike;

public class IVGPayConfig {

	public static String[] iabItemIds = {
            "com.telmenix.demonairstrike.crystals100",
            "com.telmenix.demonairstrike.crystals200",
            "com.telmenix.demonairstrike.crystals500",
            "com.telmenix.demonairstrike.crystals1000",
            "com.telmenix.demonairstrike.crystals2000",};

}
