package app.navigation;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import us.zoom.bridge.core.Fiche;
import us.zoom.bridge.core.b;
import us.zoom.module.api.navigation.IUiPageNavigationService;
import us.zoom.proguard.eo0;

public final class PageNavigator {

  @SuppressLint("WrongConstant")
  public static void navigate(IUiPageNavigationService navigationService, @NonNull eo0 navRequest) {
    Fiche fiche = b.a(navRequest.d());
    if (navRequest.c() != null) {
      fiche.d(navRequest.c().getFlags());
    }

    if (navRequest.a() != null) {
      fiche.b(navRequest.a());
    }

    fiche.a(navRequest.b());
  }
}
