package com.calvolia.foundation.provider;

import com.android.foundation.FNGson;
import com.google.gson.reflect.TypeToken;
import com.calvolia.foundation.HWObject;

import java.util.ArrayList;
import java.util.Collection;

public class HWQueryResponse extends HWObject {
  public boolean success;
  private transient Object dataObject;

  /**
   * Does nothing for empty input or a null class, so any earlier dataObject is kept. Collections
   * are read as a list of classToDeserialize; anything else as one classToDeserialize.
   */
  public <T> void deserializeObject(Class<T> classToDeserialize, Object objDeserialize) {
    if(isEmpty(objDeserialize))
      return;
    if(classToDeserialize == null)
      return;
    if (objDeserialize instanceof Collection) {
      dataObject = FNGson.store().fromJson(TypeToken.getParameterized(ArrayList.class, classToDeserialize).getType() , objDeserialize);
    } else {
      dataObject = FNGson.store().fromJson(classToDeserialize , objDeserialize);
    }
  }

  /**
   * Unchecked cast. The caller's target type decides, and a mismatch fails at the caller with
   * ClassCastException.
   */
  public <T> T dataObject() {
    return (T) dataObject;
  }
}
