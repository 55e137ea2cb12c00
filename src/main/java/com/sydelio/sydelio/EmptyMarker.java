/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.sydelio.sydelio;

class EmptyMarker {
}
