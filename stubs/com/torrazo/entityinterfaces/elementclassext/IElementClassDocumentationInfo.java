// Stand-in for the system model's class extensions: documentation links of a component class.
package com.torrazo.entityinterfaces.elementclassext;

public interface IElementClassDocumentationInfo {
    interface IDocumentUrl {
        String getTitle();

        String getUrl();
    }
}
