package fr.drarinex.ads;

/**
 * Stand-in for an ad service's interstitial provider, which can't be had here. MainService only
 * holds a field of this type; it shows no ads.
 */
public class InterstitialProvider {
}
