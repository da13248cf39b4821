// Stand-in for the system model's element interfaces: the kind of a generated file.
package com.torrazo.entityinterfaces;

public enum FileType {
}
