// Stand-in for the component library's catalog: the cards found, with where each came from.
package com.torrazo.sopclibrary.conan;

import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.util.Version;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** The cards in the order they were found; each has a CardInfo. */
public class Catalog {
    /** Where a card came from: its file (null for built-in cards), the reader and the search-path entry. */
    public static class CardInfo {
        private final String cardFile;
        private final Analyzer.FactoryInfo factoryInfo;
        private final Conan.PathInfo pathInfo;

        public CardInfo(String cardFile, Analyzer.FactoryInfo factoryInfo, Conan.PathInfo pathInfo) {
            this.cardFile = cardFile;
            this.factoryInfo = factoryInfo;
            this.pathInfo = pathInfo;
        }

        public String getCardFile() { return cardFile; }

        /** Cards are read completely while cataloging. */
        public boolean isLoaded() { return true; }

        public Analyzer.FactoryInfo getFactoryInfo() { return factoryInfo; }

        public Conan.PathInfo getPathInfo() { return pathInfo; }
    }

    private final List<ICatalogCard> cards = new ArrayList<>();
    private final Map<ICatalogCard, CardInfo> infos = new IdentityHashMap<>();

    synchronized void add(ICatalogCard card, CardInfo info) {
        cards.add(card);
        infos.put(card, info);
    }

    synchronized CardInfo getCardInfo(ICatalogCard card) {
        return infos.get(card);
    }

    /** The cards whose type is the key (all cards for null), as a fresh list. */
    synchronized List<ICatalogCard> getCards(Class<?> type) {
        List<ICatalogCard> result = new ArrayList<>();
        for (ICatalogCard card : cards) {
            if (type == null || type.equals(card.getType())) {
                result.add(card);
            }
        }
        return result;
    }

    /** The matching card of that version, or the newest one when version is null; null if none. */
    synchronized ICatalogCard find(Class<?> type, Class<?> subtype, String name, IVersion version) {
        ICatalogCard best = null;
        for (ICatalogCard card : getCards(type)) {
            if (!card.getName().equals(name)
                    || (subtype != null && (card.getSubtype() == null || !subtype.isAssignableFrom(card.getSubtype())))) {
                continue;
            }
            if (version != null ? Version.compare(version, card.getVersion()) == 0
                    : best == null || Version.compare(card.getVersion(), best.getVersion()) > 0) {
                best = card;
                if (version != null) {
                    break;
                }
            }
        }
        return best;
    }
}
