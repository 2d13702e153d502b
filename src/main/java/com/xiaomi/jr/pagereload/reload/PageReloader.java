package com.xiaomi.jr.pagereload.reload;

/**
 * The reload handler of a page (the PageReloadHandlerImpl of the pages that name it so).
 */
public class PageReloader extends PageReloadHandlerImpl {
}
