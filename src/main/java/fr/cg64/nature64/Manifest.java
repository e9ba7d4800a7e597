/*
 * Holds the app's custom permission name strings as constants in a nested permission class.
 */
package fr.cg64.nature64;

public final class Manifest 
{ 
    public static final class permission 
    { 
        public static final String C2D_MESSAGE="fr.cg64.nature64.permission.C2D_MESSAGE"; 
        public static final String MAPS_RECEIVE="fr.cg64.nature64.permission.MAPS_RECEIVE"; 
    } 
}
