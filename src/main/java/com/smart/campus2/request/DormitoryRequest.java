package com.smart.campus2.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.bean.Room;
import com.smart.campus2.manager.RoomManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's dormitories (rms), current one first.
 */
public class DormitoryRequest {
    private static final int SIZE = 100;

    private RequestCallback callback;

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    /**
     * The rooms are those of the logged-in user, so userId is not sent (the caller passes
     * Context.getUserId(), the Android user). The callback gets a List of BuildingDormitory, or null
     * when the user has no room.
     */
    public void requestDormitories(int userId) {
        RoomManager manager = new RoomManager();
        manager.setOnWebLoadListener(new RequestListener<String>(callback) {
            @Override
            public void OnEnd(String result) {
                List<Room> rooms = TextUtils.isEmpty(result) ? null
                        : new Gson().<List<Room>>fromJson(result, new TypeToken<List<Room>>() {
                        }.getType());
                List<BuildingDormitory> list = null;
                if (rooms != null && !rooms.isEmpty()) {
                    list = new ArrayList<BuildingDormitory>();
                    for (Room room : rooms) {
                        BuildingDormitory dormitory = new BuildingDormitory();
                        dormitory.buildingName = room.getBand() + room.getName();
                        dormitory.dormitoryId = room.getId();
                        dormitory.dormitoryValue = room.getId();
                        list.add(room.getCurt() == 1 ? 0 : list.size(), dormitory);
                    }
                }
                if (callback != null)
                    callback.onSuccess(list);
            }
        });
        manager.getRooms(0, SIZE);
    }

    /**
     * buildingName is the text shown (building, then room); dormitoryValue is the room id sent with a
     * repair.
     */
    public static class BuildingDormitory {
        public String buildingName;
        public String dormitoryId;
        public String dormitoryValue;
    }
}
