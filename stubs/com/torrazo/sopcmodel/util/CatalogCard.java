// Stand-in for the system model's utilities: helpers over catalog cards.
package com.torrazo.sopcmodel.util;

import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.sopcmodel.extensions.ICatalogCard2;

public class CatalogCard {
    /** The named extra tag read as a boolean ("true", "1", "yes"); false when absent. */
    public static boolean getTag2Boolean(ICatalogCard card, String tag) {
        if (!(card instanceof ICatalogCard2)) {
            return false;
        }
        String v = ((ICatalogCard2) card).getTag2(tag);
        if (v == null) {
            return false;
        }
        v = v.trim();
        return v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes");
    }

    /** A multi-line debug dump of the card. */
    public static String toString(ICatalogCard card) {
        StringBuilder sb = new StringBuilder();
        sb.append("card ").append(card.getName()).append('\n');
        sb.append("  displayName: ").append(card.getDisplayName()).append('\n');
        sb.append("  version: ").append(card.getVersion() == null ? null : Version.toString(card.getVersion())).append('\n');
        sb.append("  type: ").append(card.getType() == null ? null : card.getType().getSimpleName());
        sb.append(", subtype: ").append(card.getSubtype() == null ? null : card.getSubtype().getSimpleName()).append('\n');
        sb.append("  categories: ").append(card.getCategories()).append('\n');
        sb.append("  description: ").append(card.getDescription()).append('\n');
        for (ECatalogCardTag t : ECatalogCardTag.values()) {
            if (card.getTag(t) != null) {
                sb.append("  ").append(t).append(": ").append(card.getTag(t)).append('\n');
            }
        }
        if (card instanceof ICatalogCard2) {
            sb.append("  cardFile: ").append(((ICatalogCard2) card).getCardFile()).append('\n');
        }
        sb.append("  sourceFiles: ").append(card.getSourceFiles()).append('\n');
        return sb.toString();
    }
}
