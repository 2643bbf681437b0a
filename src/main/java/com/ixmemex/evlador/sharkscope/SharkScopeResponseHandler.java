/*
 * Checks a SharkScope JSON reply and turns any reported error into an exception whose class
 * depends on the error code. handle parses the text, walks Response, then ErrorResponse and Error,
 * and returns quietly when the Response object reports success. For two codes it also posts a
 * translated warning on the app event bus before throwing, capped per handler instance by counters
 * that are never reset.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.UserMessageEvent;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicInteger;

import static com.ixmemex.evlador.sharkscope.SharkScopeJson.intOr;
import static com.ixmemex.evlador.sharkscope.SharkScopeJson.isSuccess;
import static com.ixmemex.evlador.sharkscope.SharkScopeJson.parseJson;
import static com.ixmemex.evlador.sharkscope.SharkScopeJson.requireObject;
import static com.ixmemex.evlador.sharkscope.SharkScopeJson.stringOr;
import static com.ixmemex.evlador.translations.Translations.translate;

public class SharkScopeResponseHandler {
   /**
    * getAndIncrement returns the old value, so with a limit of 3 the warning shows on counts 0, 1
    * and 2 only, and the atomic counters keep the cap exact across threads.
    */
   private final AtomicInteger loggedOutPrompts = new AtomicInteger(0);
   private final AtomicInteger subscriptionPrompts = new AtomicInteger(0);

   // Throws a SharkScopeException (or a subclass chosen by error code) when the response reports an error.
   void handle(String response) {
      JsonObject root = requireObject(parseJson(response), response);
      JsonObject responseObject = requireObject(root.get("Response"), response);
      
      if (isSuccess(responseObject)) {
         return;
      }

      JsonObject errorResponse = requireObject(responseObject.get("ErrorResponse"), response);
      JsonObject error = requireObject(errorResponse.get("Error"), response);
      // A missing or unreadable text or id falls back to a fixed message and ERROR_CODE_NEG_30000,
      // which then reaches the generic SharkScopeException branch.
      String errorMessage = stringOr(error.get("$"), "Unreadable SharkScope error response");
      int errorCode = intOr(error.get("@id"), SharkScopeException.ERROR_CODE_NEG_30000);
      if (errorCode == SharkScopeException.ERROR_CODE_101021 && loggedOutPrompts.getAndIncrement() < 3) {
         AppEventBus.getInstance().post(UserMessageEvent.warning(translate("signin.facebook.signing.error.loggedout"), "", translate("button.ok")));
      }

      if (errorCode == SharkScopeException.ERROR_CODE_101002) {
         throw new SharkScopeRequestException(errorCode, errorMessage);
      } else if (errorCode == SharkScopeException.ERROR_CODE_101001) {
         throw new SharkScopeError(errorCode, errorMessage);
      } else if (errorCode == SharkScopeException.ERROR_CODE_101021) {
         throw new SharkScopeLoggedOutException(errorCode, errorMessage);
      } else if (errorCode == SharkScopeException.ERROR_CODE_200004) {
         throw new SharkScopeApiException(errorCode, errorMessage);
      } else {
         // The subscription warning shows at most twice, but the exception is still thrown every
         // time.
         if (errorCode == SharkScopeException.ERROR_CODE_102004 && subscriptionPrompts.getAndIncrement() < 2) {
            AppEventBus.getInstance().post(UserMessageEvent.warning(translate("sharkscope.code.op.only.for.subscr"), "", translate("button.ok")));
         }

         throw new SharkScopeException(errorCode, errorMessage);
      }
   }
}
