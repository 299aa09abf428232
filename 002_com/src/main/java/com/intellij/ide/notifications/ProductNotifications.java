package com.intellij.ide.notifications;

import com.intellij.diagnostic.LoadingState;
import com.intellij.ide.AppLifecycleListener;
import com.intellij.ide.history.model.NotificationActionSpec;
import com.intellij.ide.history.model.NotificationKind;
import com.intellij.ide.history.model.NotificationSpec;
import com.intellij.ide.ui.InProductNotificationDialog;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.notification.NotificationsManager;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.product.settings.NotificationFilter;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.ui.EdtInvocationManager;
import com.jetbrains.codeWithMe.model.ReflectionBridge;
import com.jetbrains.shared.util.ValueHolder;

import java.awt.KeyboardFocusManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.NotNull;

/**
 * Shows product notifications described in XML and runs tasks once the application is ready.
 * The long and char parameters are keys that select the members invoked through {@link ReflectionBridge}.
 */
public final class ProductNotifications {
  private static int mode;
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  static {
    String[] table = new String[21];
    int count = 0;
    String blob = "";
    int blobLength = "".length();
    setMode(26);
    char chunkLength = '\u000b';
    int position = -1;
    int blobKey = 31;
    boolean lastBlob = false;
    while (true) {
      position++;
      char[] chars = blob.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      // every chunk is masked with the blob key and a seven-step salt
      do {
        int salt;
        switch (index % 7) {
          case 0: salt = 15; break;
          case 1: salt = 1; break;
          case 2: salt = 116; break;
          case 3: salt = 18; break;
          case 4: salt = 27; break;
          case 5: salt = 82; break;
          default: salt = 28; break;
        }
        chars[index] = (char) (chars[index] ^ (blobKey ^ salt));
        index++;
      }
      while (index < chars.length);
      table[count++] = new String(chars).intern();
      if ((position += chunkLength) < blobLength) {
        chunkLength = blob.charAt(position);
        continue;
      }
      if (lastBlob) {
        break;
      }
      blob = "";
      blobLength = "".length();
      chunkLength = '\u0018';
      position = -1;
      blobKey = 21;
      lastBlob = true;
    }
    encodedStrings = table;
    decodedStrings = new String[21];
  }

  public static void applyFocusTraversalKeys(long key, JTextArea target) {
    try {
      Object[] forwardArgs = ReflectionBridge.args(KeyStroke.getKeyStroke(decode(1678351350 + 28979,
        -1678351350 + -(char) -27681, (int) key)));
      Method forwardMethod = ReflectionBridge.method(6518020583833340479L, key);
      Set forwardKeys;
      try {
        forwardKeys = (Set) forwardMethod.invoke(null, forwardArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      target.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
      Object[] backwardArgs = ReflectionBridge.args(KeyStroke.getKeyStroke(decode(1678351350 + 28978,
        1678351350 + 26941, (int) key)));
      Method backwardMethod = ReflectionBridge.method(6518020583833340479L, key);
      Set backwardKeys;
      try {
        backwardKeys = (Set) backwardMethod.invoke(null, backwardArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      target.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static void showNotification(@NlsContexts.NotificationTitle long key,
                                      @NlsContexts.NotificationTitle @NlsContexts.NotificationContent String title,
                                      @NlsContexts.NotificationContent String content,
                                      NotificationType type) {
    try {
      long parseKey = key ^ 0x5e3440ddcba6L;
      long publishKey = key ^ 0xe2851937152L;
      long kindKey = key ^ 0x5d3478e919cL;
      long titleKey = key ^ 0x6d814d18197eL;
      long contentKey = key ^ 0xccaf251966aL;
      long typeKey = key ^ 0x5e2317791080L;
      int marker = invertedMode();
      Object[] parseArgs = ReflectionBridge.args(parseKey, title, content);
      Method parseMethod = ReflectionBridge.method(4173355384970060260L, key);
      NotificationSpec descriptor;
      try {
        descriptor = (NotificationSpec) parseMethod.invoke(null, parseArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object kindSource = descriptor;
      if (key >= 0L) {
        if (marker == 0 && kindSource == null) {
          // nothing parsed: publish the given title and content unchanged
          Object[] plainArgs = ReflectionBridge.args(title, content, type,
            (Function<Notification, Notification>) notification -> notification, publishKey);
          Method plainMethod = ReflectionBridge.method(4167034429580481245L, key);
          try {
            plainMethod.invoke(null, plainArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return;
        }
        Object[] kindArgs = ReflectionBridge.args(kindKey);
        Method kindMethod = ReflectionBridge.method(4167118680553358257L, key);
        try {
          kindSource = kindMethod.invoke(descriptor, kindArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      NotificationKind kind = (NotificationKind) kindSource;
      Object[] titleArgs = ReflectionBridge.args(titleKey);
      Method titleMethod = ReflectionBridge.method(4167236050834374095L, key);
      String parsedTitle;
      try {
        parsedTitle = (String) titleMethod.invoke(descriptor, titleArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] contentArgs = ReflectionBridge.args(contentKey);
      Method contentMethod = ReflectionBridge.method(4167290463182388929L, key);
      String parsedContent;
      try {
        parsedContent = (String) contentMethod.invoke(descriptor, contentArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      NotificationType notificationType;
      Object typeSource = kind;
      if (key >= 0L && marker == 0 && typeSource == null) {
        notificationType = type;
      }
      else {
        if (key >= 0L) {
          Object[] typeArgs = ReflectionBridge.args(typeKey);
          Method typeMethod = ReflectionBridge.method(4167325469837894057L, key);
          try {
            typeSource = typeMethod.invoke(kind, typeArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        notificationType = (NotificationType) typeSource;
      }
      Object[] publishArgs = ReflectionBridge.args(parsedTitle, parsedContent, notificationType,
        (Function<Notification, Notification>) notification -> {
          try {
            long lambdaKey = 98852431368024L;
            long actionsPacked = lambdaKey ^ 0x331ac1582faL;
            long actionsKey = actionsPacked >>> 16;
            int actionsSalt = (int) (actionsPacked << 48 >>> 48);
            long actionPacked = lambdaKey ^ 0x2f0ca220ff11L;
            long actionKey = actionPacked >>> 16;
            int actionSalt = (int) (actionPacked << 48 >>> 48);
            int stopMarker = invertedMode();
            Object[] actionsArgs = ReflectionBridge.args(actionsKey, (char) actionsSalt);
            Method actionsMethod = ReflectionBridge.method(-8285160716449213826L, lambdaKey);
            Object actionSpecs;
            try {
              actionSpecs = actionsMethod.invoke(descriptor, actionsArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] iteratorArgs = ReflectionBridge.noArgs();
            Method iteratorMethod = ReflectionBridge.method(-8213137214780633641L, lambdaKey);
            Iterator iterator;
            try {
              iterator = (Iterator) iteratorMethod.invoke(actionSpecs, iteratorArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            while (true) {
              Object[] hasNextArgs = ReflectionBridge.noArgs();
              Method hasNextMethod = ReflectionBridge.method(-8213199563208525934L, lambdaKey);
              boolean hasNext;
              try {
                hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (!hasNext) {
                break;
              }
              Object[] nextArgs = ReflectionBridge.noArgs();
              Method nextMethod = ReflectionBridge.method(-8213238564766429101L, lambdaKey);
              Object next;
              try {
                next = nextMethod.invoke(iterator, nextArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              NotificationActionSpec actionSpec = (NotificationActionSpec) next;
              Object[] actionArgs = ReflectionBridge.args(actionKey, (char) actionSalt);
              Method actionMethod = ReflectionBridge.method(-8285001176297649183L, lambdaKey);
              NotificationAction action;
              try {
                action = (NotificationAction) actionMethod.invoke(actionSpec, actionArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Notification updated = notification.addAction(action);
              if (stopMarker != 0) {
                return updated;
              }
            }
            return notification;
          }
          catch (Throwable thrown) {
            throw sneakyThrow(thrown);
          }
        }, publishKey);
      Method publishMethod = ReflectionBridge.method(4167034429580481245L, key);
      try {
        publishMethod.invoke(null, publishArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static NotificationSpec parseNotification(@NlsContexts.NotificationTitle long key,
                                                    @NlsContexts.NotificationTitle String title,
                                                    String xml) {
    int marker = invertedMode();
    try {
      Element element = JDOMUtil.load(xml);
      if (decode(-987743520 + -(char) -27244, 987743520 + 23183, (int) key).equals(element.getName())) {
        Namespace ns = element.getNamespace();
        String primaryText = element.getChildText(decode(-987743520 + -(char) -27245, 987743520 + 17903, (int) key), ns);
        String secondaryText = primaryText;
        if (marker == 0) {
          if (secondaryText == null) {
            return null;
          }
          secondaryText = element.getChildText(decode(-987743520 + -(char) -27242, 987743520 + (char) -29009, (int) key), ns);
        }
        String kindText = element.getChildText(decode(-987743520 + -(char) -27243, 987743520 + (char) -23376, (int) key), ns);
        NotificationKind kind;
        resolved:
        {
          int matched = decode(-987743520 + -(char) -27240, -987743520 - 23312, (int) key).equals(kindText) ? 1 : 0;
          if (key > 0L && marker == 0) {
            if (matched != 0) {
              kind = (NotificationKind) ReflectionBridge.field(-976874641976937444L, key).get(null);
              break resolved;
            }
            matched = decode(-987743520 + -(char) -27241, -987743520 - 16090, (int) key).equals(kindText) ? 1 : 0;
          }
          if (marker == 0) {
            if (matched != 0) {
              kind = (NotificationKind) ReflectionBridge.field(-977134967306954519L, key).get(null);
              if (key > 0L) {
                break resolved;
              }
              matched = marker;
            }
            else {
              matched = decode(-987743520 + -(char) -27238, -987743520 + -(char) -24822, (int) key).equals(kindText) ? 1 : 0;
            }
          }
          if (matched != 0) {
            kind = (NotificationKind) ReflectionBridge.field(-977018358178541201L, key).get(null);
            if (marker == 0) {
              break resolved;
            }
          }
          kind = null;
        }
        Element actionsElement = element.getChild(decode(-987743520 + -(char) -27239, -987743520 - 26696, (int) key), ns);
        Object actionsSource = actionsElement;
        List actions;
        collected:
        {
          if (key > 0L) {
            if (actionsSource != null) {
              actions = new ArrayList<>();
              List children = actionsElement.getChildren(decode(-987743520 + -(char) -27236, -987743520 - 22796, (int) key), ns);
              Object[] iteratorArgs = ReflectionBridge.noArgs();
              Method iteratorMethod = ReflectionBridge.method(-1058777073929841141L, key);
              Iterator iterator;
              try {
                iterator = (Iterator) iteratorMethod.invoke(children, iteratorArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              do {
                Object[] hasNextArgs = ReflectionBridge.noArgs();
                Method hasNextMethod = ReflectionBridge.method(-1049063482670020378L, key);
                boolean hasNext;
                try {
                  hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
                }
                catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                if (!hasNext) {
                  break;
                }
                Object[] nextArgs = ReflectionBridge.noArgs();
                Method nextMethod = ReflectionBridge.method(-1049171744736170201L, key);
                Object next;
                try {
                  next = nextMethod.invoke(iterator, nextArgs);
                }
                catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                Element actionElement = (Element) next;
                String actionText = actionElement.getChildText(decode(-987743520 + -(char) -27237, -987743520 - 29522, (int) key), ns);
                if (marker != 0) {
                  break collected;
                }
                if (actionText == null) {
                  continue;
                }
                String actionValue = actionElement.getChildText(decode(-987743520 + -(char) -27234, -987743520 - 15957, (int) key), ns);
                if (actionValue != null) {
                  Object[] addArgs = ReflectionBridge.args(new ActionEntry(actionText, actionValue));
                  Method addMethod = ReflectionBridge.method(-1062048468778355631L, key);
                  try {
                    addMethod.invoke(actions, addArgs);
                  }
                  catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                }
              }
              while (marker == 0);
              if (marker == 0) {
                break collected;
              }
            }
            Object[] emptyArgs = ReflectionBridge.noArgs();
            Method emptyMethod = ReflectionBridge.method(-1035717151147795055L, key);
            try {
              actionsSource = emptyMethod.invoke(null, emptyArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          actions = (List) actionsSource;
        }
        return new NotificationDescriptor(kind, secondaryText, title, primaryText, actions);
      }
      return null;
    }
    catch (Throwable e) {
      return null;
    }
  }

  public static void configureNotification(long key, char keySuffix, NotificationFilter filter, NotificationSpec descriptor) {
    try {
      long packedKey = key << 16 | (long) keySuffix << 48 >>> 48;
      long filterKey = packedKey ^ 0x70907f549b6cL;
      long valueKey = packedKey ^ 0x5b814f6993abL;
      long titleKey = packedKey ^ 0x691116490228L;
      long contentKey = packedKey ^ 0x85aa9008d3cL;
      long kindKey = packedKey ^ 0x1431cdf8acaL;
      long typeKey = packedKey ^ 0x5ab34c280bd6L;
      long publishKey = packedKey ^ 0xab80ac26a04L;
      int marker = invertedMode();
      Object notificationTitle;
      resolved:
      {
        fallback:
        {
          Object[] filterArgs = ReflectionBridge.args(filterKey);
          Method filterMethod = ReflectionBridge.method(2491429372077061088L, packedKey);
          int value;
          try {
            value = ((Boolean) filterMethod.invoke(filter, filterArgs)).booleanValue() ? 1 : 0;
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (marker == 0) {
            if (value == 0) {
              break fallback;
            }
            notificationTitle = descriptor;
            if (key <= 0L) {
              break resolved;
            }
            Object[] valueArgs = ReflectionBridge.args(valueKey);
            Method valueMethod = ReflectionBridge.method(2486611595101754239L, packedKey);
            try {
              value = (Integer) valueMethod.invoke(descriptor, valueArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          if (keySuffix > '\0') {
            if (value < 0) {
              break fallback;
            }
            value = InProductNotificationDialog.enabled() ? 1 : 0;
          }
          if (value == 0) {
            break fallback;
          }
          Application application = ApplicationManager.getApplication();
          Object[] dialogArgs = ReflectionBridge.args((Runnable) () -> {
            try {
              long dialogKey = 6285048829578L;
              Object[] pauseArgs = ReflectionBridge.args(dialogKey ^ 0x7da4cbe0e5fdL);
              Method pauseMethod = ReflectionBridge.method(6112543818788185385L, dialogKey);
              int pauseSeconds;
              try {
                pauseSeconds = (Integer) pauseMethod.invoke(descriptor, pauseArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] periodArgs = ReflectionBridge.noArgs();
              Method periodMethod = ReflectionBridge.method(6295666276822055608L, dialogKey);
              long appNotificationTimePeriod;
              try {
                appNotificationTimePeriod = (Long) periodMethod.invoke(null, periodArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              InProductNotificationDialog productNotificationDialog =
                new InProductNotificationDialog(null, pauseSeconds, appNotificationTimePeriod);
              productNotificationDialog.show();
              productNotificationDialog.handleAction();
            }
            catch (Throwable thrown) {
              throw sneakyThrow(thrown);
            }
          }, ModalityState.nonModal());
          Method dialogMethod = ReflectionBridge.method(2395561867117161696L, packedKey);
          try {
            dialogMethod.invoke(application, dialogArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (marker != 0) {
            break fallback;
          }
          return;
        }
        Object[] titleArgs = ReflectionBridge.args(titleKey);
        Method titleMethod = ReflectionBridge.method(2486826521407137433L, packedKey);
        try {
          notificationTitle = titleMethod.invoke(descriptor, titleArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] contentArgs = ReflectionBridge.args(contentKey);
      Method contentMethod = ReflectionBridge.method(2486888630594495895L, packedKey);
      Object notificationContent;
      try {
        notificationContent = contentMethod.invoke(descriptor, contentArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] kindArgs = ReflectionBridge.args(kindKey);
      Method kindMethod = ReflectionBridge.method(2486709153466554599L, packedKey);
      Object notificationKind;
      try {
        notificationKind = kindMethod.invoke(descriptor, kindArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] typeArgs = ReflectionBridge.args(typeKey);
      Method typeMethod = ReflectionBridge.method(2486924874211212031L, packedKey);
      Object notificationType;
      try {
        notificationType = typeMethod.invoke(notificationKind, typeArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] publishArgs = ReflectionBridge.args(notificationTitle, notificationContent, notificationType,
        (Function<Notification, Notification>) notification -> {
          try {
            long lambdaKey = 45140910655291L;
            long actionsPacked = lambdaKey ^ 0x73d863eaca99L;
            long actionsKey = actionsPacked >>> 16;
            int actionsSalt = (int) (actionsPacked << 48 >>> 48);
            long actionPacked = lambdaKey ^ 0x5fe56ddfb772L;
            long actionKey = actionPacked >>> 16;
            int actionSalt = (int) (actionPacked << 48 >>> 48);
            int stopMarker = getMode();
            Object[] actionsArgs = ReflectionBridge.args(actionsKey, (char) actionsSalt);
            Method actionsMethod = ReflectionBridge.method(-4222614138100557283L, lambdaKey);
            Object actionSpecs;
            try {
              actionSpecs = actionsMethod.invoke(descriptor, actionsArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] iteratorArgs = ReflectionBridge.noArgs();
            Method iteratorMethod = ReflectionBridge.method(-4150520201130359372L, lambdaKey);
            Iterator iterator;
            try {
              iterator = (Iterator) iteratorMethod.invoke(actionSpecs, iteratorArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            while (true) {
              Object[] hasNextArgs = ReflectionBridge.noArgs();
              Method hasNextMethod = ReflectionBridge.method(-4150161155287891983L, lambdaKey);
              boolean hasNext;
              try {
                hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (!hasNext) {
                break;
              }
              Object[] nextArgs = ReflectionBridge.noArgs();
              Method nextMethod = ReflectionBridge.method(-4150128750799775696L, lambdaKey);
              Object next;
              try {
                next = nextMethod.invoke(iterator, nextArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              NotificationActionSpec actionSpec = (NotificationActionSpec) next;
              Object[] actionArgs = ReflectionBridge.args(actionKey, (char) actionSalt);
              Method actionMethod = ReflectionBridge.method(-4222489985998486654L, lambdaKey);
              NotificationAction action;
              try {
                action = (NotificationAction) actionMethod.invoke(actionSpec, actionArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Notification updated = notification.addAction(action);
              if (stopMarker == 0) {
                return updated;
              }
            }
            return notification;
          }
          catch (Throwable thrown) {
            throw sneakyThrow(thrown);
          }
        }, publishKey);
      Method publishMethod = ReflectionBridge.method(2486623800631134603L, packedKey);
      try {
        publishMethod.invoke(null, publishArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static void publishNotification(@NlsContexts.NotificationTitle String title,
                                         @NlsContexts.NotificationContent String content,
                                         NotificationType type,
                                         Function configurator,
                                         long key) {
    try {
      long callbackKey = key ^ 0x6efd135ac10fL;
      Object[] scheduleArgs = ReflectionBridge.args((ApplicationCallback) application -> {
        try {
          long lambdaKey = 93837074711887L;
          long expirePacked = lambdaKey ^ 0x24c837d0c79fL;
          long expireKey = expirePacked >>> 16;
          int expireSalt = (int) (expirePacked << 48 >>> 48);
          long notificationPacked = lambdaKey ^ 0x5b66da521cffL;
          long notificationKey = notificationPacked >>> 16;
          int notificationSalt = (int) (notificationPacked << 48 >>> 48);
          // expire earlier notifications with the same type, title and content
          Object[] expireArgs = ReflectionBridge.args(expireKey, (char) expireSalt,
            (Predicate<Notification>) notification -> {
              try {
                long matchKey = 47214357463208L;
                int matchMarker = getMode();
                Object[] typeArgs = ReflectionBridge.args(type, notification.getType());
                Method typeEquals = ReflectionBridge.method(4699576003745655327L, matchKey);
                boolean matches;
                try {
                  matches = (Boolean) typeEquals.invoke(null, typeArgs);
                }
                catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                if (matchMarker != 0) {
                  if (!matches) {
                    return false;
                  }
                  Object[] titleArgs = ReflectionBridge.args(title, notification.getTitle());
                  Method titleEquals = ReflectionBridge.method(4699576003745655327L, matchKey);
                  try {
                    matches = (Boolean) titleEquals.invoke(null, titleArgs);
                  }
                  catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  if (!matches) {
                    return false;
                  }
                  Object[] contentArgs = ReflectionBridge.args(content, notification.getContent());
                  Method contentEquals = ReflectionBridge.method(4699576003745655327L, matchKey);
                  try {
                    matches = (Boolean) contentEquals.invoke(null, contentArgs);
                  }
                  catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                }
                return matches;
              }
              catch (Throwable thrown) {
                throw sneakyThrow(thrown);
              }
            });
          Method expireMethod = ReflectionBridge.method(5120821456627161957L, lambdaKey);
          try {
            expireMethod.invoke(null, expireArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] applyArgs = ReflectionBridge.args(
            new ExpirableNotification(title, notificationKey, content, (char) notificationSalt, type));
          Method applyMethod = ReflectionBridge.method(4951832377504946931L, lambdaKey);
          Object configured;
          try {
            configured = applyMethod.invoke(configurator, applyArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Notifications.Bus.notify((Notification) configured);
        }
        catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      }, callbackKey >>> 16, (char) (int) (callbackKey << 48 >>> 48));
      Method scheduleMethod = ReflectionBridge.method(5420306081921988129L, key);
      try {
        scheduleMethod.invoke(null, scheduleArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static void expireNotifications(long key, char keySuffix, Predicate predicate) {
    try {
      long packedKey = key << 16 | (long) keySuffix << 48 >>> 48;
      int marker = getMode();
      ExpirableNotification[] notifications = NotificationsManager.getNotificationsManager()
        .getNotificationsOfType(ExpirableNotification.class, null);
      int length = notifications.length;
      int index = 0;
      while (index < length) {
        ExpirableNotification notification = notifications[index];
        if (key >= 0L && marker != 0) {
          Object[] testArgs = ReflectionBridge.args(notification);
          Method testMethod = ReflectionBridge.method(-8997924035741171963L, packedKey);
          boolean matches;
          try {
            matches = (Boolean) testMethod.invoke(predicate, testArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (matches) {
            notification.expire();
          }
          index++;
        }
        if (marker == 0) {
          break;
        }
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static void scheduleCallback(long key, Consumer consumer, Runnable runnable) {
    try {
      long callbackKey = key ^ 0x3d1d7fdaf49bL;
      Object[] scheduleArgs = ReflectionBridge.args(new ConsumerRunnablePair(consumer, runnable), callbackKey >>> 16,
        (char) (int) (callbackKey << 48 >>> 48));
      Method scheduleMethod = ReflectionBridge.method(9127837987132490677L, key);
      try {
        scheduleMethod.invoke(null, scheduleArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static void runOnEventThread(@NotNull ApplicationCallback callback, long key, char keySuffix) {
    SwingUtilities.invokeLater(() -> {
      try {
        long lambdaKey = 7232392416809L;
        long retryKey = lambdaKey ^ 0x21b1d875a45dL;
        long disposedKey = lambdaKey ^ 0x7c86c01f54cL;
        int marker = getMode();
        Application application = ApplicationManager.getApplication();
        if (marker == 0 || application == null || !LoadingState.APP_READY.isOccurred()) {
          // try again later: after 3 s without an application, after 100 ms before it is ready
          Object[] retryArgs = ReflectionBridge.args(application == null ? 3000L : 100L, (Runnable) () -> {
            try {
              long retryLambdaKey = 138037499043771L;
              long retryPacked = retryLambdaKey ^ 0x3a5c9b13146cL;
              Object[] recurseArgs = ReflectionBridge.args(callback, retryPacked >>> 16,
                (char) (int) (retryPacked << 48 >>> 48));
              Method recurseMethod = ReflectionBridge.method(-7035855134742502590L, retryLambdaKey);
              try {
                recurseMethod.invoke(null, recurseArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            catch (Throwable thrown) {
              throw sneakyThrow(thrown);
            }
          }, retryKey);
          Method retryMethod = ReflectionBridge.method(5496927062044304198L, lambdaKey);
          try {
            retryMethod.invoke(null, retryArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (marker != 0) {
            return;
          }
        }
        boolean disposed = application.isDisposed();
        if (disposed) {
          Object[] disposedArgs = ReflectionBridge.args(disposedKey);
          Method disposedMethod = ReflectionBridge.method(5497024109421539447L, lambdaKey);
          try {
            disposedMethod.invoke(callback, disposedArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (marker != 0) {
            return;
          }
        }
        Object[] readyArgs = ReflectionBridge.args(application);
        Method readyMethod = ReflectionBridge.method(5493194278423797699L, lambdaKey);
        try {
          readyMethod.invoke(callback, readyArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      catch (Throwable thrown) {
        throw sneakyThrow(thrown);
      }
    });
  }

  public static void runInBackground(@NotNull Runnable runnable, long key) {
    try {
      LoadingState state = LoadingState.APP_READY;
      if (key <= 0L) {
        return;
      }
      if (state.isOccurred() && ApplicationManager.getApplication() != null) {
        ExecutorService executor = AppExecutorUtil.getAppExecutorService();
        Object[] executeArgs = ReflectionBridge.args(runnable);
        Method executeMethod = ReflectionBridge.method(1412987427047531789L, key);
        try {
          executeMethod.invoke(executor, executeArgs);
          return;
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      ScheduledExecutorService scheduler = AppExecutorUtil.getAppScheduledExecutorService();
      Object[] scheduleArgs = ReflectionBridge.args((Runnable) () -> {
        try {
          long retryKey = 24825371662374L;
          Object[] retryArgs = ReflectionBridge.args(runnable, retryKey ^ 0x2327d4088ae9L);
          Method retryMethod = ReflectionBridge.method(-7315592702959933572L, retryKey);
          try {
            retryMethod.invoke(null, retryArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      }, 3000L, TimeUnit.MILLISECONDS);
      Method scheduleMethod = ReflectionBridge.method(1402168705284217098L, key);
      try {
        scheduleMethod.invoke(scheduler, scheduleArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static void runWhenAppReady(@NotNull Runnable runnable, long key) {
    try {
      long retryKey = key ^ 0x7842e2c66d8dL;
      LoadingState state = LoadingState.APP_READY;
      if (key <= 0L) {
        return;
      }
      if (state.isOccurred() && ApplicationManager.getApplication() != null) {
        Application application = ApplicationManager.getApplication();
        if (!application.isDisposed()) {
          runnable.run();
          return;
        }
        application.getMessageBus().simpleConnect().subscribe(AppLifecycleListener.TOPIC,
          new AppReadyListener(runnable));
        return;
      }
      Object[] retryArgs = ReflectionBridge.args(3000L, (Runnable) () -> {
        try {
          long lambdaKey = 72667433027192L;
          Object[] recurseArgs = ReflectionBridge.args(runnable, lambdaKey ^ 0x1d77e215c181L);
          Method recurseMethod = ReflectionBridge.method(5168851432020244544L, lambdaKey);
          try {
            recurseMethod.invoke(null, recurseArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      }, retryKey);
      Method retryMethod = ReflectionBridge.method(-8819917262643123562L, key);
      try {
        retryMethod.invoke(null, retryArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static boolean runNonModal(Runnable runnable, long key) {
    try {
      Object[] modalityArgs = ReflectionBridge.args(runnable, ModalityState.nonModal(), key ^ 0x91eaeee2b37L);
      Method modalityMethod = ReflectionBridge.method(664246368580776824L, key);
      try {
        return (Boolean) modalityMethod.invoke(null, modalityArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static boolean runInModality(Runnable runnable, @NotNull ModalityState state, long key) {
    try {
      long holderPacked = key ^ 0x1faaadefd0d1L;
      long holderKey = holderPacked >>> 16;
      int holderSalt = (int) (holderPacked << 48 >>> 48);
      long resultPacked = key ^ 0x3b126be74350L;
      long resultKey = resultPacked >>> 16;
      int resultSalt = (int) (resultPacked << 48 >>> 48);
      ValueHolder result = new ValueHolder<>(holderKey, (char) holderSalt, Boolean.TRUE);
      EdtInvocationManager.invokeAndWaitIfNeeded(() -> {
        try {
          long lambdaKey = 28348538109760L;
          long updateKey = lambdaKey ^ 0x5d8ed70c6866L;
          int marker = invertedMode();
          Application application = ApplicationManager.getApplication();
          if (application != null && !ModalityState.current().accepts(state)) {
            // the current modality does not accept the requested one: report failure
            Object[] updateArgs = ReflectionBridge.args(updateKey, Boolean.FALSE);
            Method updateMethod = ReflectionBridge.method(4396197485126148243L, lambdaKey);
            try {
              updateMethod.invoke(result, updateArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (marker == 0) {
              return;
            }
          }
          runnable.run();
        }
        catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      Object[] readArgs = ReflectionBridge.args(resultKey, (char) resultSalt);
      Method readMethod = ReflectionBridge.method(2471700091430793351L, key);
      Object value;
      try {
        value = readMethod.invoke(result, readArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return (Boolean) value;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static void setMode(int value) {
    mode = value;
  }

  public static int getMode() {
    return mode;
  }

  public static int invertedMode() {
    int current = getMode();
    if (current == 0) {
      return 39;
    }
    return 0;
  }

  private static String decode(int first, int second, int key) {
    int index = (first ^ key ^ 0x5562) & 0xffff;
    if (decodedStrings[index] == null) {
      char[] chars = encodedStrings[index].toCharArray();
      int seed;
      switch (chars[0] & 0xff) {
        case 0: seed = 218; break;
        case 1: seed = 161; break;
        case 2: seed = 126; break;
        case 3: seed = 158; break;
        case 4: seed = 194; break;
        case 5: seed = 173; break;
        case 6: seed = 183; break;
        case 7: seed = 10; break;
        case 8: seed = 118; break;
        case 9: seed = 226; break;
        case 10: seed = 31; break;
        case 11: seed = 7; break;
        case 12: seed = 214; break;
        case 13: seed = 88; break;
        case 14: seed = 17; break;
        case 15: seed = 103; break;
        case 16: seed = 185; break;
        case 17: seed = 5; break;
        case 18: seed = 18; break;
        case 19: seed = 224; break;
        case 20: seed = 172; break;
        case 21: seed = 113; break;
        case 22: seed = 129; break;
        case 23: seed = 204; break;
        case 24: seed = 137; break;
        case 25: seed = 227; break;
        case 26: seed = 107; break;
        case 27: seed = 175; break;
        case 28: seed = 16; break;
        case 29: seed = 164; break;
        case 30: seed = 37; break;
        case 31: seed = 215; break;
        case 32: seed = 109; break;
        case 33: seed = 151; break;
        case 34: seed = 55; break;
        case 35: seed = 228; break;
        case 36: seed = 170; break;
        case 37: seed = 247; break;
        case 38: seed = 212; break;
        case 39: seed = 157; break;
        case 40: seed = 57; break;
        case 41: seed = 253; break;
        case 42: seed = 144; break;
        case 43: seed = 220; break;
        case 44: seed = 3; break;
        case 45: seed = 165; break;
        case 46: seed = 45; break;
        case 47: seed = 136; break;
        case 48: seed = 174; break;
        case 49: seed = 39; break;
        case 50: seed = 30; break;
        case 51: seed = 142; break;
        case 52: seed = 132; break;
        case 53: seed = 143; break;
        case 54: seed = 150; break;
        case 55: seed = 163; break;
        case 56: seed = 91; break;
        case 57: seed = 180; break;
        case 58: seed = 168; break;
        case 59: seed = 254; break;
        case 60: seed = 225; break;
        case 61: seed = 124; break;
        case 62: seed = 114; break;
        case 63: seed = 188; break;
        case 64: seed = 32; break;
        case 65: seed = 141; break;
        case 66: seed = 219; break;
        case 67: seed = 74; break;
        case 68: seed = 9; break;
        case 69: seed = 128; break;
        case 70: seed = 43; break;
        case 71: seed = 47; break;
        case 72: seed = 249; break;
        case 73: seed = 245; break;
        case 74: seed = 48; break;
        case 75: seed = 36; break;
        case 76: seed = 8; break;
        case 77: seed = 217; break;
        case 78: seed = 11; break;
        case 79: seed = 203; break;
        case 80: seed = 182; break;
        case 81: seed = 28; break;
        case 82: seed = 42; break;
        case 83: seed = 84; break;
        case 84: seed = 44; break;
        case 85: seed = 171; break;
        case 86: seed = 106; break;
        case 87: seed = 208; break;
        case 88: seed = 145; break;
        case 89: seed = 46; break;
        case 90: seed = 209; break;
        case 91: seed = 167; break;
        case 92: seed = 121; break;
        case 93: seed = 21; break;
        case 94: seed = 146; break;
        case 95: seed = 27; break;
        case 96: seed = 156; break;
        case 97: seed = 243; break;
        case 98: seed = 134; break;
        case 99: seed = 166; break;
        case 100: seed = 181; break;
        case 101: seed = 205; break;
        case 102: seed = 102; break;
        case 103: seed = 50; break;
        case 104: seed = 130; break;
        case 105: seed = 139; break;
        case 106: seed = 235; break;
        case 107: seed = 152; break;
        case 108: seed = 117; break;
        case 109: seed = 87; break;
        case 110: seed = 135; break;
        case 111: seed = 184; break;
        case 112: seed = 35; break;
        case 113: seed = 211; break;
        case 114: seed = 70; break;
        case 115: seed = 199; break;
        case 116: seed = 75; break;
        case 117: seed = 105; break;
        case 118: seed = 195; break;
        case 119: seed = 237; break;
        case 120: seed = 78; break;
        case 121: seed = 192; break;
        case 122: seed = 169; break;
        case 123: seed = 51; break;
        case 124: seed = 99; break;
        case 125: seed = 111; break;
        case 126: seed = 198; break;
        case 127: seed = 240; break;
        case 128: seed = 0; break;
        case 129: seed = 234; break;
        case 130: seed = 52; break;
        case 131: seed = 95; break;
        case 132: seed = 97; break;
        case 133: seed = 232; break;
        case 134: seed = 112; break;
        case 135: seed = 79; break;
        case 136: seed = 80; break;
        case 137: seed = 213; break;
        case 138: seed = 66; break;
        case 139: seed = 94; break;
        case 140: seed = 176; break;
        case 141: seed = 178; break;
        case 142: seed = 22; break;
        case 143: seed = 147; break;
        case 144: seed = 148; break;
        case 145: seed = 190; break;
        case 146: seed = 68; break;
        case 147: seed = 67; break;
        case 148: seed = 6; break;
        case 149: seed = 24; break;
        case 150: seed = 1; break;
        case 151: seed = 116; break;
        case 152: seed = 65; break;
        case 153: seed = 191; break;
        case 154: seed = 98; break;
        case 155: seed = 250; break;
        case 156: seed = 34; break;
        case 157: seed = 63; break;
        case 158: seed = 4; break;
        case 159: seed = 197; break;
        case 160: seed = 238; break;
        case 161: seed = 29; break;
        case 162: seed = 38; break;
        case 163: seed = 23; break;
        case 164: seed = 12; break;
        case 165: seed = 72; break;
        case 166: seed = 207; break;
        case 167: seed = 73; break;
        case 168: seed = 177; break;
        case 169: seed = 115; break;
        case 170: seed = 196; break;
        case 171: seed = 223; break;
        case 172: seed = 236; break;
        case 173: seed = 20; break;
        case 174: seed = 155; break;
        case 175: seed = 149; break;
        case 176: seed = 210; break;
        case 177: seed = 255; break;
        case 178: seed = 230; break;
        case 179: seed = 189; break;
        case 180: seed = 71; break;
        case 181: seed = 54; break;
        case 182: seed = 61; break;
        case 183: seed = 222; break;
        case 184: seed = 122; break;
        case 185: seed = 239; break;
        case 186: seed = 244; break;
        case 187: seed = 62; break;
        case 188: seed = 25; break;
        case 189: seed = 153; break;
        case 190: seed = 58; break;
        case 191: seed = 221; break;
        case 192: seed = 231; break;
        case 193: seed = 120; break;
        case 194: seed = 202; break;
        case 195: seed = 162; break;
        case 196: seed = 186; break;
        case 197: seed = 125; break;
        case 198: seed = 200; break;
        case 199: seed = 69; break;
        case 200: seed = 59; break;
        case 201: seed = 89; break;
        case 202: seed = 133; break;
        case 203: seed = 64; break;
        case 204: seed = 92; break;
        case 205: seed = 53; break;
        case 206: seed = 100; break;
        case 207: seed = 119; break;
        case 208: seed = 229; break;
        case 209: seed = 159; break;
        case 210: seed = 140; break;
        case 211: seed = 104; break;
        case 212: seed = 138; break;
        case 213: seed = 206; break;
        case 214: seed = 96; break;
        case 215: seed = 83; break;
        case 216: seed = 123; break;
        case 217: seed = 90; break;
        case 218: seed = 14; break;
        case 219: seed = 49; break;
        case 220: seed = 248; break;
        case 221: seed = 108; break;
        case 222: seed = 160; break;
        case 223: seed = 233; break;
        case 224: seed = 81; break;
        case 225: seed = 2; break;
        case 226: seed = 216; break;
        case 227: seed = 82; break;
        case 228: seed = 252; break;
        case 229: seed = 246; break;
        case 230: seed = 251; break;
        case 231: seed = 110; break;
        case 232: seed = 101; break;
        case 233: seed = 41; break;
        case 234: seed = 242; break;
        case 235: seed = 40; break;
        case 236: seed = 187; break;
        case 237: seed = 76; break;
        case 238: seed = 15; break;
        case 239: seed = 86; break;
        case 240: seed = 56; break;
        case 241: seed = 127; break;
        case 242: seed = 77; break;
        case 243: seed = 26; break;
        case 244: seed = 93; break;
        case 245: seed = 193; break;
        case 246: seed = 60; break;
        case 247: seed = 241; break;
        case 248: seed = 179; break;
        case 249: seed = 201; break;
        case 250: seed = 131; break;
        case 251: seed = 154; break;
        case 252: seed = 13; break;
        case 253: seed = 33; break;
        case 254: seed = 19; break;
        default: seed = 85; break;
      }
      int mask = second ^ key;
      int evenMask = (mask & 0xff) - seed;
      if (evenMask < 0) {
        evenMask += 256;
      }
      int oddMask = ((mask & 0xffff) >>> 8) - seed;
      if (oddMask < 0) {
        oddMask += 256;
      }
      // even and odd positions use separate rolling masks fed by the decoded chars
      for (int position = 0; position < chars.length; position++) {
        char value = chars[position];
        if (position % 2 == 0) {
          chars[position] = (char) (value ^ evenMask);
          evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[position]) & 0xff;
        }
        else {
          chars[position] = (char) (value ^ oddMask);
          oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[position]) & 0xff;
        }
      }
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
