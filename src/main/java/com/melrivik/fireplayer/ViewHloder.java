/*
 * Plain holder for three text views: text, favorite and vip.
 */
package com.melrivik.fireplayer;

import android.widget.TextView;

public class ViewHloder { 
	TextView text;
	TextView favorite;
	TextView vip;
}
