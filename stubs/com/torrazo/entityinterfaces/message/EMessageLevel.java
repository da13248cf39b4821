// Stand-in for the system model's messages: message levels, from least to most severe.
package com.torrazo.entityinterfaces.message;

public enum EMessageLevel {
    Debug, Progress, Info, Warning, ToDoError, Error;

    /** Rises from Debug up to Error. */
    public int getSeverity() {
        return ordinal();
    }
}
