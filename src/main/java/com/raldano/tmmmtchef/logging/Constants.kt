/*
 * Slack channel, bot username and webhook address; the first two are SlackModel's default field
 * values.
 */
package com.raldano.tmmmtchef.logging

const val SLACK_BOT_NAME = "LOGS"
const val SLACK_CHANNEL = "#logs-and-master"

const val URL_SLACK_WEB_HOOK = "https://hooks.slack.com/services/YOUR_WEBHOOK_PATH"
