/*
 * Holds a player's position, starting at the origin; setLocation keeps the passed reference, so
 * later changes to that object show through getLocation.
 */
package com.dx.mcbuilder.tool.builder.classes;

public class Player {

    private Vector3f location;

    public Player() {
        location = new Vector3f(0, 0, 0);
    }

    public Vector3f getLocation() {
        return location;
    }

    public void setLocation(Vector3f location) {
        this.location = location;
    }
}
