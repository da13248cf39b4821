// Stand-in for the system model's extension interfaces: a catalog card with the system editor's extras.
package com.torrazo.sopcmodel.extensions;

import com.torrazo.entityinterfaces.elementclassext.IElementClassDocumentationInfo;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;

import java.util.List;

public interface ICatalogCard2 extends ICatalogCard {
    String getCardFile();

    List<IElementClassDocumentationInfo.IDocumentUrl> getDocumentUrls();

    /** The tag's value, or null. */
    String getTag2(String tagName);

    Object getObject(Class<?> type, IMessageLogger logger);
}
