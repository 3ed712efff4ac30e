/*
 * Records whether the tutorial was seen; false until set.
 */
package com.sybevia.snapp.Models

class UserPreferences {

    var hasSeenTutorial = false
}
