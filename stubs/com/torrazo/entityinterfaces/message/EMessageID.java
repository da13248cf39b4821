// Stand-in for the system model's messages: message categories.
package com.torrazo.entityinterfaces.message;

public enum EMessageID {
    GenerationRelated, Other
}
