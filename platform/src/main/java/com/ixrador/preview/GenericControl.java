/*
 * Declares a Control subclass with no members of its own.
 */
package com.ixrador.preview;

import danger.ui.Control;

class GenericControl extends Control {
}
