/*
 * Loads a message for the compose screen in the background, then fills the screen on the UI
 * thread. The worker waits on MessageCompose.saveLock until no draft save runs. It then reads the
 * message from local storage or search results, along with its body parts and the default account,
 * and returns them as a three-slot array. The action string then decides whether the message
 * becomes the draft or the source message, and attachment loads finish the setup through
 * callbacks.
 */
package com.ixrotix.app.email.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.ixrotix.app.email.StringIds;
import com.ixrotix.app.email.provider.Body;
import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.Message2;
import com.ixrotix.app.email.provider.SearchResult;

import ixrotix.util.EtpLog;

class LoadMessageTask extends AsyncTask<Long, Void, Object[]> {

			final MessageCompose activity;
			final long messageId;

			public LoadMessageTask(MessageCompose messageCompose, long messageId) {
				super();
				activity = messageCompose;
				this.messageId = messageId;
			}

			@Override
			protected Object[] doInBackground(Long... params) {
				return loadMessage(params);
			}

			@Override
			protected void onPostExecute(Object[] result) {
				onMessageLoaded(result);
			}

			protected Object[] loadMessage(Long... params) {
				Message2 sourceMessage = null;
				// Wait until a running draft save has finished
				synchronized (MessageCompose.saveLock) {
					// The flag is rechecked after each wake-up, so a spurious wake or an interrupt
					// simply waits again.
					while (MessageCompose.saveInProgress) {
						try {
							MessageCompose.saveLock.wait();
						} catch (InterruptedException e) {
						}
					}
				}
				boolean isEditDraft = "com.ixrotix.app.email.intent.action.EDIT_DRAFT".equals(activity.action);
				Message2 message;
				if (activity.isSearchResult) {
					message = SearchResult.loadById(activity, messageId).toMessage();
				} else {
					message = Message2.restoreMessage(activity, params[0].longValue());
					// A local draft carrying a clientId switches the activity to search-result
					// mode for the rest of this load and for later saves.
					if ((isEditDraft) && (message != null) && (message.clientId != null)) {
						activity.isSearchResult = true;
					}
				}

				// A missing message yields three nulls.
				if (message == null) {
					return new Object[]{null, null, null};
				} else {
					// The default account is used whatever account the message belongs to.
					activity.accountId = EmailContent.Account.getDefaultAccountId(activity);
					EmailContent.Account account = EmailContent.Account.restoreAccountWithId(activity, activity.accountId);
					if (!activity.isSearchResult) {
						try {
							message.htmlContent = Body.getHtmlContent(activity, message.id);
							message.textContent = Body.getTextContent(activity, message.id);
							// Editing a draft restores its reply parts and source key, and loads
							// the original message unless draftId is -1; for other actions the
							// reply parts are cleared.
							if (isEditDraft) {
								message.htmlReply = Body.getHtmlReply(activity, message.id);
								message.textReply = Body.getTextReply(activity, message.id);
								message.introText = Body.getIntroText(activity, message.id);
								message.sourceMessageKey = Body.getSourceMessageKey(activity, message.id);
								if (message.draftId != -1) {
									sourceMessage = Message2.restoreMessage(activity, message.draftId);
								}
							} else {
								message.htmlReply = null;
								message.textReply = null;
								message.introText = null;
							}
						} catch (RuntimeException e) {
							EtpLog.debug("Email", "Exception while loading message body: " + e);
							return new Object[]{null, null, null};
						}
					} else if (isEditDraft) {
						String[] replyText = SearchResult.loadReplyText(activity, message.clientId);
						message.textContent = replyText[0];
						message.introText = replyText[1];
						message.htmlReply = SearchResult.loadBody(activity, message.clientId);
						message.htmlContent = null;
						if (message.draftId != -1) {
							sourceMessage = SearchResult.loadById(activity, message.draftId).toMessage();
						}
					} else {
						message.htmlReply = null;
						message.textReply = null;
						message.introText = null;
					}
					return new Object[]{message, sourceMessage, account};
				}
			}

			protected void onMessageLoaded(Object[] result) {
				if (result != null) {
					Message2 message = ((Message2) result[0]);
					Message2 sourceMessage = ((Message2) result[1]);
					EmailContent.Account account = ((EmailContent.Account) result[2]);
					// Setup goes ahead when either the message or the account is present; only
					// when both are null does a toast show and the screen close.
					if ((message != null) || (account != null)) {
						boolean isEditDraft = "com.ixrotix.app.email.intent.action.EDIT_DRAFT".equals(activity.action);
						boolean isForward = "com.ixrotix.app.email.intent.action.FORWARD".equals(activity.action);

						if (isEditDraft) {
							activity.draft = message;
							activity.sourceMessage = sourceMessage;
							activity.loadAttachments(message.id, account, activity.isSearchResult, new AttachmentsLoadedCallback(this));
						} else if (isForward || "com.ixrotix.app.email.intent.action.REPLY".equals(activity.action) || "com.ixrotix.app.email.intent.action.REPLY_ALL".equals(activity.action)) {
							activity.sourceMessage = message;
						}
						activity.setAccount(account);
						activity.populateFields(message, activity.account);
						// Any source message has its attachments passed to SmartForwardCallback,
						// which downloads only when forwarding.
						if (activity.sourceMessage != null) {
							activity.loadAttachments(activity.sourceMessage.id, account, activity.isSearchResult, new SmartForwardCallback(this, isForward, isEditDraft, message));
						}
						if (isEditDraft) {
							// Bits 1, 0x200 and 2 are checked in that order and select entry 0, 1
							// or 2; for example flags 0x201 select 0.
							if ((activity.draft.flags & 0x203) != 0) {
								activity.getSupportActionBar().setNavigationMode(1);
								if ((activity.draft.flags & 1) != 0) {
									activity.navigationIndex = 0;
								} else {
									if ((activity.draft.flags & 0x200) != 0) {
										activity.navigationIndex = 1;
									} else {
										if ((activity.draft.flags & 2) != 0) {
											activity.navigationIndex = 2;
										}
									}
								}
								activity.getSupportActionBar().setSelectedNavigationItem(activity.navigationIndex);
								activity.getSupportActionBar().setDisplayOptions(6);
							}
						}
						MessageCompose.setShouldSaveDraft(activity, true);
					} else {
						Toast.makeText(activity, StringIds.messageLoadError, Toast.LENGTH_LONG).show();
						activity.finish();
					}
				}
			}
		}
