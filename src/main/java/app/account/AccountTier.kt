/*
 * The live screen imports the account tier from app.account; it is the one tier enum of app.model.
 */
package app.account

typealias AccountTier = app.model.AccountTier
