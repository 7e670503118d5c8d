package com.garrorex.garrorex.navigation;

public class NavigationEnums {

    /**
     * Choices of a bottom bar slot. The ordinals are what the "BottomNavItems" setting stores, so
     * the order must not change.
     */
    public enum BottomNav {
        None, CheckIn, FindClub, FindClass, CourtReservation, PT, Membership, Messages, Favorites,
        GroupTraining, GuestPass, Hiit, HotYoga, StudioZone
    }
}
