package com.belnovio.p2pplayer;

/** No address form is known for this parser, so it claims none. */
public class WasuPares extends LiveParesParent {
}
