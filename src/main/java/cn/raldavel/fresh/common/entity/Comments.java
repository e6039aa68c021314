/*
 * Reuses every field and accessor of CommentResponseDTO under a separate type, with its own
 * serialVersionUID.
 */
package cn.raldavel.fresh.common.entity;

import cn.raldavel.fresh.common.dto.CommentResponseDTO;

/**
 * 评论信息(订单、店铺详情中)，与评论列表的 CommentResponseDTO 相同
 */
public class Comments extends CommentResponseDTO {

    private static final long serialVersionUID = 6021570917368112418L;
}
