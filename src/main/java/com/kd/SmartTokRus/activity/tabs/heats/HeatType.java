/*
 * Package-private enum of three heat types, visible only inside this package.
 */
package com.kd.SmartTokRus.activity.tabs.heats;

enum HeatType {
	NONE,
	INSIDE,
	ONDOL
}
