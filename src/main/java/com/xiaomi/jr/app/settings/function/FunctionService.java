package com.xiaomi.jr.app.settings.function;

import com.xiaomi.jr.http.response.ApiResponse2;

import l.x.f_2;
import l.x.i_2;
import l.x.x;

public interface FunctionService {
    @f_2
    l.c_2<ApiResponse2<FunctionCatalog>> fetchFunctions(@i_2("Cache-Control") String str, @x String str2);
}
