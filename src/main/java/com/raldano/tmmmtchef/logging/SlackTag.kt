/*
 * Categories of log message sources that a Slack message can be tagged with.
 */
package com.raldano.tmmmtchef.logging

enum class SlackTag {
    PUSH,
    API_SUCCESS,
    API_FAILURE,
    RINGTONE_SERVICE,
    NEW_ORDER_SCREEN,
}
