/*
 * Exposes game-control calls to page script. Nine of the twelve methods forward the raw request
 * object to the matching method of the current activity on the UI thread, but only when that
 * activity implements IGameActivity. The vibration and orientation methods act here directly
 * instead. Every method reads the H5 bridge from BridgeHelper only to decide whether to reply.
 * Except in isShowGameGiftMenu, the reply is sent right after the UI task is handed over, not
 * after the activity has acted.
 */
package com.norvarel.bridge.api;

import android.content.pm.ActivityInfo;

import com.norvarel.bridge.util.VibratorUtils;
import com.norvarel.bridge.BridgeHelper;
import com.norvarel.bridge.base.IH5Bridge;
import com.norvarel.bridge.base.apimodel.AbstractApiHandler;
import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.bridge.base.apimodel.JavascriptApi;
import com.norvarel.bridge.base.commoninterface.IGameActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏sdk api
 */
public class GameApi extends AbstractApiHandler {

    @JavascriptApi
    public void configMiniGame(Object object, CompletionHandler handler) {
        // The bridge is looked up only as a gate for the reply. With no bridge registered, the
        // activity is still called but the page gets no answer.
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();

        // runOnUiThread runs the task at once when already on the main thread and queues it
        // otherwise, so the completion below can reach the page before configMiniGame reaches the
        // activity.
        context.getActivity().runOnUiThread(() -> {
            // An activity that does not implement IGameActivity is skipped silently, and the page
            // still receives the same reply as when the call was forwarded.
            if (context.getActivity() instanceof IGameActivity) {
                ((IGameActivity) context.getActivity()).configMiniGame(object);
            }
        });

        if (ih5Bridge != null) {
            handler.complete(getResp());
        }
    }

    @JavascriptApi
    public void hideLoadingView(Object object, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();

        context.getActivity().runOnUiThread(() -> {
            if (context.getActivity() instanceof IGameActivity) {
                ((IGameActivity) context.getActivity()).hideLoadingView(object);
            }
        });

        if (ih5Bridge != null) {
            handler.complete(getResp());
        }
    }

    @JavascriptApi
    public void isShowGameGiftMenu(Object object, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();

        // The reply is built inside the UI task because it carries the activity's answer. It
        // defaults to false, so a plain activity yields getResp(false).
        context.getActivity().runOnUiThread(() -> {
            boolean isShowGameGiftMenu = false;
            if (context.getActivity() instanceof IGameActivity) {
                isShowGameGiftMenu = ((IGameActivity) context.getActivity()).isShowGameGiftMenu(object);
            }

            if (ih5Bridge != null) {
                handler.complete(getResp(isShowGameGiftMenu));
            }
        });
    }

    @JavascriptApi
    public void hideGameGiftMenu(Object object, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();

        context.getActivity().runOnUiThread(() -> {
            if (context.getActivity() instanceof IGameActivity) {
                ((IGameActivity) context.getActivity()).hideGameGiftMenu(object);
            } else if (context.getActivity() instanceof IGameActivity) {
                ((IGameActivity) context.getActivity()).hideGameGiftMenu(object);
            }
        });

        if (ih5Bridge != null) {
            handler.complete(getResp());
        }
    }

    @JavascriptApi
    public void showGameGiftMenu(Object object, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();

        context.getActivity().runOnUiThread(() -> {
            if (context.getActivity() instanceof IGameActivity) {
                ((IGameActivity) context.getActivity()).showGameGiftMenu(object);
            }
        });


        if (ih5Bridge != null) {
            handler.complete(getResp());
        }
    }

    @JavascriptApi
    public void hideGameMenu(Object object, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();

        context.getActivity().runOnUiThread(() -> {
            if (context.getActivity() instanceof IGameActivity) {
                ((IGameActivity) context.getActivity()).hideGameMenu(object);
            }
        });
        if (ih5Bridge != null) {
            handler.complete(getResp());
        }
    }

    @JavascriptApi
    public void showGameMenu(Object object, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();

        context.getActivity().runOnUiThread(() -> {
            if (context.getActivity() instanceof IGameActivity) {
                ((IGameActivity) context.getActivity()).showGameMenu(object);
            }
        });

        if (ih5Bridge != null) {
            handler.complete(getResp());
        }
    }

    @JavascriptApi
    public void vibrateShort(Object object, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        HybridContext hybridContext = getHybridContext();

        // This runs on the calling thread with no IGameActivity check. The duration argument 15L
        // is the only difference from vibrateLong, which passes 400L.
        VibratorUtils.vibrate(hybridContext.getActivity(), 15L);

        if (ih5Bridge != null) {
            handler.complete(getResp());
        }

    }

    @JavascriptApi
    public void vibrateLong(Object object, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        HybridContext hybridContext = getHybridContext();
        VibratorUtils.vibrate(hybridContext.getActivity(), 400L);

        if (ih5Bridge != null) {
            handler.complete(getResp());
        }
    }

    @JavascriptApi
    public void setDescription(Object object, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();

        context.getActivity().runOnUiThread(() -> {
            if (context.getActivity() instanceof IGameActivity) {
                ((IGameActivity) context.getActivity()).setDescription(object);
            }
        });


        if (ih5Bridge != null) {
            handler.complete(getResp());
        }
    }

    @JavascriptApi
    public void setOrientation(Object object, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();
        try {
            // The request's string form must parse as a JSON object holding an orientation string.
            // A parse failure or a missing key throws JSONException, which skips the orientation
            // change, and the method still replies below.
            JSONObject jsonObject = new JSONObject(object.toString());
            final String orientation = jsonObject.getString("orientation");
            context.getActivity().runOnUiThread(() -> {
                // Only the exact value "landscape" selects landscape. Any other string, for
                // example "Landscape" or "portrait", requests portrait.
                if ("landscape".equals(orientation)) {
                    context.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    context.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });
        } catch (JSONException e) {

        }

        if (ih5Bridge != null) {
            handler.complete(getResp());
        }

    }

    @JavascriptApi
    public void restartMiniGame(Object object, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();

        // Like the other forwarding calls, the restart request object is handed over unchanged,
        // and interpreting it is left to the activity.
        context.getActivity().runOnUiThread(() -> {
            if (context.getActivity() instanceof IGameActivity) {
                ((IGameActivity) context.getActivity()).restartMiniGame(object);
            }
        });

        if (ih5Bridge != null) {
            handler.complete(getResp());
        }
    }

}
