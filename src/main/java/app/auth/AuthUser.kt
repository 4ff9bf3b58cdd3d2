/*
 * Names under which app.auth callers refer to classes kept in app.model: the profile screen's
 * AuthUser is the signed-in TelegramUser, and AccountTier is the one tier enum.
 */
package app.auth

typealias AuthUser = app.model.TelegramUser

typealias AccountTier = app.model.AccountTier
