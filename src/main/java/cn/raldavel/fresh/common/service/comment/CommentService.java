/*
 * Declares the comment-list endpoint, whose list of comments is delivered through the callback
 * because the method itself returns nothing.
 */
package cn.raldavel.fresh.common.service.comment;

import cn.raldavel.fresh.common.dto.CommentRequest;
import cn.raldavel.fresh.common.dto.CommentResponseDTO;
import cn.raldavel.fresh.common.service.Api;
import cn.raldavel.fresh.common.service.BussinessCallBack;

import java.util.List;

public interface CommentService {
	@Api("/comment/list")
	void commentlist(CommentRequest req, BussinessCallBack<List<CommentResponseDTO>> callback);
}
