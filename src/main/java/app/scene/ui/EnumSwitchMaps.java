/*
 * Declares an empty public class with no fields or methods.
 */
package app.scene.ui;

public class EnumSwitchMaps {

}
