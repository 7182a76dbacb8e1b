/*
 * Adds no members; all behaviour comes from the inherited FirebaseMessagingService.
 */
package nic.sandeep.cmwindowstatustracking;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

}
