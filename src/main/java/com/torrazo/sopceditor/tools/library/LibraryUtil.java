package com.torrazo.sopceditor.tools.library;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopceditor.util.EditorUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class LibraryUtil {

  /**
   * Get a list of the latest module cards.  If the latest version of module is
   * a classic module and the non-classic version also exists, the
   * non-classic version is returned.
   *
   * @param library the librarian
   * @return a list of IP cards
   */
  public static List<ICatalogCard> getLatestModuleCards(ILibrarian library) {
    HashMap<String, ICatalogCard> map = new HashMap<>();
    for (ICatalogCard card : getModuleCards(library)) {
      ICatalogCard newest = card;
      // Keeps one card per name, the highest version; on equal versions the later card replaces
      // the earlier one.
      ICatalogCard previous = map.get(card.getName());
      if (previous != null) {
        if (EditorUtils.compareVersions(card.getVersion(), previous.getVersion()) < 0)
          newest = previous;
      }
      map.put(card.getName(), newest);
    }

    List<ICatalogCard> list = new ArrayList<>();
    // HashMap iteration makes the order of the returned list unspecified.
    for (String name : map.keySet()) {
      boolean add = true;
      // A "_classic" card is dropped whenever the same name without the suffix exists, e.g.
      // "uart_classic" when "uart" is present, whatever their versions.
      if (name.endsWith("_classic")) {
        String newName = name.replaceAll("_classic$", "");
        if (map.get(newName) != null) {
          add = false;
        }
      }
      if (add)
        list.add(map.get(name));
    }
    return list;
  }

  /**
   * Get a list of licensed modules cards in the given library
   *
   * @param library a location to store and find IP
   * @return the list of modules in the given library
   */
  public static List<ICatalogCard> getModuleCards(ILibrarian library) {
    Collection<ICatalogCard> cards = library.getCatalog(IElementClass.class);
    ArrayList<ICatalogCard> moduleCards = new ArrayList<ICatalogCard>();
    for (ICatalogCard card : cards) {
      boolean assignableFrom = false;
      Class<?> subtype = card.getSubtype();
      // Cards with no subtype are never included.
      if (subtype != null) {
        assignableFrom = IModule.class.isAssignableFrom(subtype);
      }
      if (assignableFrom) {
        moduleCards.add(card);
      }
    }
    return moduleCards;
  }
}
